package emas;

import emas.sign.Websigner;

public class emudhra {

    
  public static String myApp(String text){
      WebsignerResponse res = new WebsignerResponse(null);
      WebsignerRequest req = new WebsignerRequest(text, "sign", "", "AAAPA1234A");
      
      // The dialog is modal: the constructor returns once the user has signed or canceled.
      Websigner websignerUI = new Websigner(req, res);
        try {

            // Adds a fixed ten second wait before the response is read. An interrupt ends the wait
            // early and is ignored.
            Thread.sleep(10000);
        } catch (InterruptedException ex) {
        }
        
        System.out.println("Main result " + res.getSignature());
      
      // Null when no signature was set.
      return res.getSignature();
  }
  
  public static void main(String[] args) {
      String data= "vasdfsdfr";
      myApp(data);
      
  }

    
    
}
