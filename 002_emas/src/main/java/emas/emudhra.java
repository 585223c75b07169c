package emas;

import emas.sign.WebSigner;

public class emudhra {

    
  public static String myApp(String text){
      WebsignerResponse res = new WebsignerResponse(null);
      WebsignerRequest req = new WebsignerRequest(text, "sign", "", "AAAPA1234A");
      
      WebSigner websignerUI = new WebSigner(req, res);
    websignerUI.setVisible(true);
        try {

            Thread.sleep(10000);
        } catch (InterruptedException ex) {
        }
        
        System.out.println("Main result " + res.getSignature());
      
      return "signedData";
  }
  
  public static void main(String[] args) {
      String data= "vasdfsdfr";
      myApp(data);
      
  }

    
    
}
