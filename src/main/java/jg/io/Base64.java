package jg.io;

public class Base64 { 
	// Main data variables 
	private static byte[] encodeTable; 
	private static char[] outputBuffer; 
	
	private Base64() { 
	} 

	public static String encode (byte[] data) { 
		// Four characters are written per started group of three bytes, so 5 bytes give
		// ((5-1)/3+1)*4 = 8.
		StringBuffer dst = new StringBuffer (((data.length - 1) / 3 + 1) << 2); 
		encode (data, dst); 
		return dst.toString(); 
	} 

	public static void encode (byte[] data, StringBuffer dst) { 
		int tail = data.length; 
		// Empty input appends nothing.
		if (tail == 0) 
			return; 

		dst.ensureCapacity (dst.length() + (((tail - 1) / 3 + 1) << 2)); 

		if (encodeTable == null) { 
			// set up array    
			encodeTable = new byte[64]; 
			String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; 

			int i = 0; 
			for (i=0; i<64; i++) 
				encodeTable[i] = (byte) chars.charAt(i); 
		} 

		// This four-character buffer is reused for every group and appended whole.
		if (outputBuffer == null) 
			outputBuffer = new char[4]; 

		// splits groups of three into four  
		int dataLength = (tail / 3) * 3; 
		// Whole groups of three are encoded first, so 7 bytes give two groups and leave k = 1 for
		// the tail.
		int i = 0; 
		int d = 0; 
		while (i < dataLength) { 
			d = (((int)data[i++] & 0xFF) << 16) |  
				(((int)data[i++] & 0xFF) << 8) |  
				((int)data[i++] & 0xFF); 

			outputBuffer[0] = (char) encodeTable[(d >>> 18) & 0x3F]; 
			outputBuffer[1] = (char) encodeTable[(d >>> 12) & 0x3F]; 
			outputBuffer[2] = (char) encodeTable[(d >>> 6) & 0x3F]; 
			outputBuffer[3] = (char) encodeTable[d & 0x3F]; 

			// send results to the output buffer 
			dst.append(outputBuffer); 
		} 

		// process the tail  
		int k = tail - dataLength; 
		if (k > 0) { 
			// The tail bytes are shifted so that d >> 12 yields the first six bits. One byte 0xFF
			// gives d = 0x3FC00, so indices 63 and 48 are followed by "==".
			d = ((int)data[i++] & 0xFF) << 10; 
			if (k == 2) 
				d |= ((int)data[tail-1] & 0xFF) << 2;        

			// Output the appropriate characters for this value. 
			// process first character in group 
			outputBuffer[0] = (char) encodeTable[d >> 12]; 

			// process second character in group 
			outputBuffer[1] = (char) encodeTable[(d >>> 6) & 0x3F]; 

			// process third and fourth character in group (if need be) 
			outputBuffer[2] = (k == 1) ? '=' : (char) encodeTable[d & 0x3F]; 
			outputBuffer[3] = '='; 

			// dump remaining output 
			dst.append(outputBuffer); 
		} 
	} 	
}
