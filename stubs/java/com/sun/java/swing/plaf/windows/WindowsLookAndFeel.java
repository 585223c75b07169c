/*
 * Compile stand-in: the Windows look and feel ships only in Windows JDKs. The dialogs build it
 * only when os.name starts with "Windows"; elsewhere this plain Metal subclass lets them compile.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Name and ID stay Metal's, not "Windows".
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
