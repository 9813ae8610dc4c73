/*
 * Encodes bytes as uppercase hexadecimal, two characters per byte with the high nibble first, and
 * builds the shared digit table lazily on first use.
 */
package jg.io;

public class Base16 
{  
   private static char[] hexChars;
   
   private Base16()
   {}
   
   public static String encode(byte[] data) 
   {     
      StringBuffer dst = new StringBuffer(data.length << 1);     
      encode(data, dst);
      
      return dst.toString();
   }
   
   public static void encode(byte[] data, StringBuffer dst) 
   {     
      dst.ensureCapacity(dst.length() + (data.length << 1));
      if (hexChars == null)
      {
         hexChars = new char[16];
         int i = 0;       
         for (; i < 10; i++)
         {
            hexChars[i] = (char)(48 + i);    
         }
         for (; i < 16; i++)
         {
            hexChars[i] = (char)(65 + (i - 10));    
         }      
      }
      
      for (int i=0; i < data.length; i++) 
      {          
         // Masking before the shift treats the byte as unsigned, so -1 gives nibbles 15 and 15,
         // written as "FF".
         int  j = (data[i] & 0xF0) >> 4; 
         dst.append(hexChars[j]);          
         j = data[i] & 0xF;         
         dst.append(hexChars[j]); 
      } 
   } 
}
