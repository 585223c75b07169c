/*
 * Linux JNI stand-in for Crypt.dll, the Windows token bridge that mscapi.GetTokenCertificates
 * loads. It talks to the PKCS#11 token whose library is the system property pkcs11.library,
 * the same setting as the token stores (SoftHSM2 here).
 */
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <p11-kit/pkcs11.h>

static CK_FUNCTION_LIST_PTR p11;

/* Opens a session on the first slot that holds a token, or returns 0. */
static CK_SESSION_HANDLE open_session(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "pkcs11.library"));
    if (path == NULL) return 0;
    const char *library = (*env)->GetStringUTFChars(env, path, NULL);
    void *module = dlopen(library, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, path, library);
    CK_C_GetFunctionList getFunctionList = module ? (CK_C_GetFunctionList) dlsym(module, "C_GetFunctionList") : NULL;
    if (getFunctionList == NULL || getFunctionList(&p11) != CKR_OK) return 0;
    CK_RV rv = p11->C_Initialize(NULL);
    if (rv != CKR_OK && rv != CKR_CRYPTOKI_ALREADY_INITIALIZED) return 0;
    CK_SLOT_ID slots[16];
    CK_ULONG count = 16;
    CK_SESSION_HANDLE session;
    if (p11->C_GetSlotList(CK_TRUE, slots, &count) != CKR_OK || count == 0) return 0;
    if (p11->C_OpenSession(slots[0], CKF_SERIAL_SESSION, NULL, NULL, &session) != CKR_OK) return 0;
    return session;
}

/* Reads an attribute into a new buffer, or returns NULL. */
static unsigned char *attribute(CK_SESSION_HANDLE session, CK_OBJECT_HANDLE object, CK_ATTRIBUTE_TYPE type, CK_ULONG *length)
{
    CK_ATTRIBUTE attr = { type, NULL, 0 };
    if (p11->C_GetAttributeValue(session, object, &attr, 1) != CKR_OK) return NULL;
    attr.pValue = malloc(attr.ulValueLen + 1);
    if (p11->C_GetAttributeValue(session, object, &attr, 1) != CKR_OK) { free(attr.pValue); return NULL; }
    *length = attr.ulValueLen;
    return attr.pValue;
}

/* Length of a DER element at p (tag at p[0]); *header gets the size of tag and length bytes. */
static unsigned long der_length(const unsigned char *p, int *header)
{
    if (p[1] < 0x80) { *header = 2; return p[1]; }
    int n = p[1] & 0x7f;
    unsigned long length = 0;
    for (int i = 0; i < n; i++) length = (length << 8) | p[2 + i];
    *header = 2 + n;
    return length;
}

/* Appends the first commonName (OID 2.5.4.3) of a DER Name. */
static void append_cn(char *out, const unsigned char *name, CK_ULONG length)
{
    static const unsigned char cn[] = { 0x06, 0x03, 0x55, 0x04, 0x03 };
    for (CK_ULONG i = 0; name && i + sizeof cn + 2 <= length; i++) {
        if (memcmp(name + i, cn, sizeof cn) == 0) {
            int header;
            unsigned long value = der_length(name + i + sizeof cn, &header);
            strncat(out, (const char *) name + i + sizeof cn + header, value);
            return;
        }
    }
}

/* Appends the serial number of a DER certificate in hex, without leading zeros. */
static void append_serial(char *out, const unsigned char *certificate)
{
    int header;
    const unsigned char *p = certificate;
    der_length(p, &header);
    p += header;
    der_length(p, &header);
    p += header;
    if (*p == 0xa0) {
        unsigned long version = der_length(p, &header);
        p += header + version;
    }
    unsigned long length = der_length(p, &header);
    char *start = out + strlen(out);
    for (unsigned long i = 0; i < length; i++) sprintf(start + 2 * i, "%02x", p[header + i]);
    size_t zeros = strspn(start, "0");
    if (zeros == strlen(start)) zeros = strlen(start) - 1;
    memmove(start, start + zeros, strlen(start + zeros) + 1);
}

/* Lists the token's certificates as "CN#issuerCN#hexserial", joined by "~"; "" with no token. */
JNIEXPORT jstring JNICALL Java_mscapi_GetTokenCertificates_GetHardwareCertList(JNIEnv *env, jobject self)
{
    char list[65536] = "";
    CK_SESSION_HANDLE session = open_session(env);
    if (session == 0) return (*env)->NewStringUTF(env, "");
    CK_OBJECT_CLASS certificateClass = CKO_CERTIFICATE;
    CK_ATTRIBUTE filter = { CKA_CLASS, &certificateClass, sizeof certificateClass };
    CK_OBJECT_HANDLE object;
    CK_ULONG found;
    p11->C_FindObjectsInit(session, &filter, 1);
    while (p11->C_FindObjects(session, &object, 1, &found) == CKR_OK && found == 1 && strlen(list) < sizeof list - 1024) {
        CK_ULONG subjectLength = 0, issuerLength = 0, valueLength = 0;
        unsigned char *subject = attribute(session, object, CKA_SUBJECT, &subjectLength);
        unsigned char *issuer = attribute(session, object, CKA_ISSUER, &issuerLength);
        unsigned char *value = attribute(session, object, CKA_VALUE, &valueLength);
        if (list[0]) strcat(list, "~");
        append_cn(list, subject, subjectLength);
        strcat(list, "#");
        append_cn(list, issuer, issuerLength);
        strcat(list, "#");
        if (value) append_serial(list, value);
        free(subject);
        free(issuer);
        free(value);
    }
    p11->C_FindObjectsFinal(session);
    p11->C_CloseSession(session);
    return (*env)->NewStringUTF(env, list);
}

/* Logs in to the token with the password: "success", or the PKCS#11 error. */
JNIEXPORT jstring JNICALL Java_mscapi_GetTokenCertificates_TokenLogin(JNIEnv *env, jobject self, jstring certificateDetails, jstring password)
{
    char report[64] = "success";
    CK_SESSION_HANDLE session = open_session(env);
    if (session == 0) return (*env)->NewStringUTF(env, "token not found");
    const char *pin = (*env)->GetStringUTFChars(env, password, NULL);
    CK_RV rv = p11->C_Login(session, CKU_USER, (CK_UTF8CHAR_PTR) pin, strlen(pin));
    (*env)->ReleaseStringUTFChars(env, password, pin);
    if (rv == CKR_OK) p11->C_Logout(session);
    else snprintf(report, sizeof report, "login failed: CKR 0x%lx", rv);
    p11->C_CloseSession(session);
    return (*env)->NewStringUTF(env, report);
}
