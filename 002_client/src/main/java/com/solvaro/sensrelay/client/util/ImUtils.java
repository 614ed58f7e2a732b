/*
 * Static helpers used across the client: random values and time-based keys, a fixed-byte XOR hex
 * codec, MD5 and HMAC-MD5 digests, Base64, path and directory slash handling, IP pattern matching,
 * domain trimming, byte-size and number formatting, and a table mapping content types to file
 * extensions. The methods share no state except the counter used by the key generators, the domain
 * map string and the content-type table. Most methods catch their own exceptions and return an
 * empty string, null or the unchanged input instead of throwing.
 */
package com.solvaro.sensrelay.client.util;

import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImUtils{

	static final int BUFF_SIZE  = 1024 * 10;
	
	/* 
	 * 임의의 수를 생성해 주는 method(최소 ~최대)
	 */
	public static int getRandom(int p_nMin, int p_nMax){
		// Truncating the scaled random value gives a result from p_nMin to p_nMax inclusive: for
		// (1, 6) the product lies in [0, 6), plus 1 gives [1, 7), and the cast yields 1 to 6.
		return (int)( Math.random() * ( p_nMax + 1 - p_nMin ) + p_nMin );
	}

    /**
     * Shared by makeKey and makeKeyValue and added to the seconds value, so calls in the same
     * second start from different numbers; it goes back to 0 once it passes 1000.
     */
    static int g_count = 0;

        
    public static final String makeKey(int nSize) {
        String sResult = "";
        // The post-increment adds the old counter value to the whole seconds since the epoch, so
        // two calls in one second differ by one before the random part is added.
        long tv =System.currentTimeMillis() / 1000 + g_count++;
        if (g_count > 1000) g_count = 0;
        
        //////////////////////////////////////////////////////////
        // hex 변환까지는 동일한 값이 나오지만 
        // 랜덤으로 자리수를 만들어 주기 때문에 키가 달라진다
        //////////////////////////////////////////////////////////
        sResult = Long.toHexString(tv) + Long.toHexString(Double.doubleToLongBits(Math.random()));
        // A key is the hex seconds value followed by the hex of the raw bits of a random double,
        // so its length varies; longer keys are cut to nSize and shorter ones are padded.
        int nLen = sResult.length();
        if (nLen > nSize) {
            return sResult.substring(0, nSize);
        } else {
	        // Each padding character is one random decimal digit from 0 to 9, so with nSize 30 and
	        // a 24-character hex string, six digits are appended; a string already exactly nSize
	        // long is returned unchanged.
	        for(int i = nLen; i < nSize ; i++) {
	            long lRand = (long) (Math.random() * 10);
	            sResult = sResult + lRand;
	        }
        }
        return sResult;
    }

    /**
     * Gives the same result as makeKey with a size of 24.
     */
    public static final String makeKeyValueByNum() {
		return makeKey(24);
	}
    
    /**
     * Repeats the steps of makeKey with the size fixed at 24 and advances the same counter.
     */
    public static final String makeKeyValue() {
    	String sResult = "";
        int nSize = 24;
        long tv =System.currentTimeMillis() / 1000 + g_count++;
        if (g_count > 1000) g_count = 0;
        
        //////////////////////////////////////////////////////////
        // hex 변환까지는 동일한 값이 나오지만 
        // 랜덤으로 자리수를 만들어 주기 때문에 키가 달라진다
        //////////////////////////////////////////////////////////
        sResult = Long.toHexString(tv) + Long.toHexString(Double.doubleToLongBits(Math.random()));
        int nLen = sResult.length();
        if (nLen > nSize) {
            return sResult.substring(0, nSize);
        } else {
	        for(int i = nLen; i < nSize ; i++) {
	            long lRand = (long) (Math.random() * 10);
	            sResult = sResult + lRand;
	        }
        }
        return sResult;
	}
    
    
    
// 암호화 
    public static String strCrypt(String strString){
        // Each char becomes two lowercase hex digits of its low byte XOR 0x65; for "A" (0x41) the
        // XOR gives 0x24, so the output is "24".
        String sCrypt = "";

        for(int ii=0; ii<strString.length(); ii++){
            int uChar = strString.charAt(ii);
            String sByte = "";
            // The 0xff mask keeps only the low 8 bits, so strDecrypt restores only chars from 0 to
            // 0xFF exactly.
            int uChange = (uChar ^ 0x65)&(0xff);
            sByte = Integer.toString(uChange, 16);
            if(sByte.length() == 1){
                sByte = "0"+sByte;
            }
            sCrypt += sByte;
        }
        return sCrypt;
    }

// 복호화
    public static String strDecrypt(String strString){
        String sDeCrypt = "";
        int iStrLength = strString.length();

        // Encoded text always has two hex digits per char, so an odd length cannot be decoded and
        // yields null.
        if(iStrLength % 2 != 0){
            return null;
        }

        for(int ii=0; ii<iStrLength; ii += 2){
            String sByte = "";
            int nByte = 0;

            sByte = strString.substring(ii,ii+2);
            // A pair that is not valid hex makes parseInt throw NumberFormatException, which this
            // method does not catch; for "24", 0x24 XOR 0x65 gives 0x41, which is 'A'.
            int uChar = Integer.parseInt(sByte, 16);
            nByte = (uChar ^ 0x65)&(0xff);
            sDeCrypt += (char)nByte;
        }
        return sDeCrypt;
    }
    
    /**
     * Digests the bytes of the input in the platform default charset and returns 32 lowercase hex
     * digits, or an empty string if the digest cannot be made or the input is null.
     */
    public static String makeMD5String(String p_sIn) {
        String sRet = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(p_sIn.getBytes());

            byte[] byOut = md.digest();

            StringBuffer s = new StringBuffer();
            for (int i=0; i<byOut.length; i++) {
                // High nibble first, then low nibble, so every byte gives exactly two digits: a
                // byte of 0x0a becomes "0" then "a", keeping leading zeros.
                s.append(Integer.toString((byOut[i] & 0xf0) >> 4, 16));
                s.append(Integer.toString(byOut[i] & 0x0f, 16));
            }
            if (s != null) {
                sRet = s.toString();
            }
        } catch (Exception e) {
        }

        return sRet;
    }
    
    /**
     * Returns the raw 16-byte MD5 digest of the input in the default charset, or null when any
     * exception is thrown.
     */
    public static byte[] makeMD5Byte(String p_sIn) {
        byte[] byOut = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(p_sIn.getBytes());

            byOut = md.digest();
        } catch (Exception e) {
        }

        return byOut;
    }

    /**
     * Create a hashed authenticator by MD5
     * @param p_sPassword Password
     * @param p_sChallenge challenge
     * @return return response for challenge reponse mechanism
     */
    public static String makeCramMD5String(String p_sPassword, String p_sChallenge) {
        // Applies the HMAC construction with MD5 to the challenge, keyed by the password, and
        // returns the digest as 32 lowercase hex digits, or an empty string on any exception.
        String sRet = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] ch, och, ich;

            ch = p_sPassword.getBytes();
            och = new byte[64];
            ich = new byte[64];

            // A key longer than the 64-byte block is first replaced by its 16-byte MD5 digest; a
            // shorter key is copied in and the rest of both pads stays zero.
            if (ch.length > 64) {
                md.update(p_sPassword.getBytes());
                ch = md.digest();

                for (int ii=0; ii<ch.length; ii++) {
                    ich[ii] = ch[ii];
                    och[ii] = ch[ii];
                }
            } else {
                for (int ii=0; ii<ch.length; ii++) {
                    ich[ii] = ch[ii];
                    och[ii] = ch[ii];
                }
            }
            // All 64 bytes get the HMAC inner (0x36) and outer (0x5c) pad values, including the
            // zero bytes past the end of the key.
            for (int i=0; i<64; i++) {
                och[i] ^= 0x5c;
                ich[i] ^= 0x36;
            }
            // Inner hash over the inner pad and the challenge; the reset and the second pass hash
            // the outer pad with those 16 inner bytes to give the final result.
            md.update(ich, 0, 64);
            md.update(p_sChallenge.getBytes());
            byte[] byOut = md.digest();
            md.reset();
            md.update(och, 0, 64);
            md.update(byOut, 0, 16);
            byOut = md.digest();

            StringBuffer s = new StringBuffer();
            for (int i=0; i<byOut.length; i++) {
                s.append(Integer.toString((byOut[i] & 0xf0) >> 4, 16));
                s.append(Integer.toString(byOut[i] & 0x0f, 16));
            }
            if (s != null) {
                sRet = s.toString();
            }
        } catch (Exception e) {
        }

        return sRet;
    }

    /**
     * Encode input string with Base64 Algorithm
     * @param p_sIn input string to encode
     * @return Encoded String
     */
    public static String encodeBase64(String p_sIn) {
        String sRet = null;
        try {
            // Uses the platform default charset for the input bytes; a null input throws inside
            // the try, so the method returns null.
            sRet = new String(Base64.encodeBase64(p_sIn.getBytes()));
        } catch (Exception e) {
        }
        return sRet;
    }

    /**
     * Decode input string with Base64 Algorithm
     * @param p_sIn input string to decode
     * @return decoded String
     */
    public static String decodeBase64(String p_sIn) {
        // Decodes with commons-codec and builds the String in the platform default charset; a null
        // input leads to a null result.
        String sRet = null;
        try {
            sRet = new String(Base64.decodeBase64(p_sIn.getBytes()));
        } catch (Exception e) {
        }
        return sRet;
    }

    /**
     * Return input directory, which is added slash string.
     * @param sDir directory
     */
    public static String addDirSlash(String sDir) {
        // Adds File.separator only when the path does not already end in '/' or '\\'; for an empty
        // or null path the exception is caught and the input comes back unchanged.
        String sBuff = sDir;         
        try {
        	int nLen = sDir.length();
            char ch = sDir.charAt(nLen-1);
                        
            if ( ch != '\\' && ch != '/') {
                sBuff = sDir + File.separator;
            }
        } catch (Exception e) {
        }
        return sBuff;
    }

    /**
     * Return input directory, which is omitted slash string.
     * @param sDir directory
     */
    public static String stripDirSlash(String sDir) {
    	// Removes one trailing '/' or '\\' only, so "dir//" becomes "dir/"; an empty or null path
    	// is returned unchanged.
    	String sBuff = sDir;         
    	try {
    		int nLen = sDir.length();
    		char ch = sDir.charAt(nLen - 1);
    		
    		if (ch == '\\' || ch == '/') {
    			sBuff = sDir.substring(0, nLen - 1);
    		}
    	} catch (Exception e) {
    	}
        return sBuff;
    }

    
    /**
     * 보안레벨에 따른 ip를 매칭하여 체크한다.
     *
     * @param p_sIP1 보안레벨(192.168.*.* or 192.168.*.50-100)
     * @param p_sIP2 접속 IP
     * @return boolean 해당 아이피를 포함여부.
     */
	public static boolean matchIP(String p_sIP1, String p_sIP2) {
	    try {
		      if (p_sIP1 == null || p_sIP2 == null || p_sIP1.equalsIgnoreCase("0.0.0.0")) {
		              return true;
		      }
		
		      // Splitting the pattern at "-" separates the upper bound of a range:
		      // "192.168.*.50-100" gives "192.168.*.50" and "100", and a pattern without "-"
		      // yields a single element.
		      String[] arrIPRange = p_sIP1.split("-"); //일단 기존 ip처럼 *이 없을 경우를 위해 split처리
		      boolean bRange = false;
		      if(arrIPRange.length >1){
		      	bRange = true;
		      }
		      String[] arrIP1 = ImStringUtil.getTokenizedString(arrIPRange[0], ".");
		      String[] arrIP2 = ImStringUtil.getTokenizedString(p_sIP2, ".");
		
		      if (arrIP1.length < 1 || arrIP2.length < 1) {
		              return true;
		      }
		
		      int nSRange = 0;
		      int nERange = 0;
		      for (int i = 0; i < arrIP1.length; i++) {		    	  
		          if (!arrIP1[i].equalsIgnoreCase("*")) {
		        	  // The range is applied only to the last part of the pattern, and only when
		        	  // the pattern contained "-"; every other part must equal the address part,
		        	  // ignoring case.
		        	  if(arrIP1.length-1 == i && bRange){//range 지정처리
		        		  nSRange = Integer.parseInt(arrIP1[i]);
		        		  nERange = Integer.parseInt(arrIPRange[1]);		        		  
		        		  int nFind = Integer.parseInt(arrIP2[i]);
		        		  if(nFind < nSRange || nFind > nERange){ //금지된 영역 내일 경우.
		        			  return false;
		        		  }
		        	  }else{
			              if (!arrIP1[i].equalsIgnoreCase(arrIP2[i])) {
			                      return false;
			              }
		        	  }
		          }
		      }		      		
		      return true;
	    }
	    catch (Exception ex) {
	    	// 예외상황 발생 시 false 변환
	    	System.out.println(ex);
    		return false;
        }
	}

	/**
	 * Searched with indexOf by extractPrimaryDomain; when the last labels of a domain occur in
	 * this string, one more label is kept in the result. It starts empty.
	 */
	static String m_sDomainMap = "";

    // 도메인의 일부를 잘라서 1차 도메인을 반환한다
    // param : domain
    // return: 1차 도메인 (예. www.sample.example -> sample.example) 
    public static String extractPrimaryDomain(String p_sDomain)
    {
        // The input is URL-decoded as ISO-8859-1 before splitting; if decoding fails, the raw
        // input is used, and if the split gives no list, that value is returned.
        String sRet = p_sDomain;
        
        try
        {
            // URL 인코딩된 도메인 복원
            sRet = URLDecoder.decode(sRet, "8859_1");
        }catch(Exception e2){}
        
        List dom = ImStringUtil.stringTokenize(sRet, ".");
        if(dom != null)
        {
        	// domain 에 . 이 없으면 예외처리
            if(dom.size() >= 2)
            {
                int n;
                int nDomDepth = 2;
                String sDomain = (String)dom.get(dom.size() - 2) + "." + (String)dom.get(dom.size() - 1);
                // 3차도메인 가능성
                if(sDomain.equalsIgnoreCase("") && dom.size() > 2)
                {
                	sDomain = (String)dom.get(dom.size() - 3) + "." + sDomain;
                	nDomDepth = 3;
                }
                
                // A match in the domain map adds one label to the left when the name is deep
                // enough, for example "a.b.c" with "b.c" in the map stays "a.b.c".
                n = m_sDomainMap.indexOf(sDomain);
                if(n >=0)
                {
                    if(dom.size() > nDomDepth)
                    {
                        sRet = (String)dom.get(dom.size() - (nDomDepth + 1)) + "." + sDomain;
                    }
                }
                else if(dom.size() == 4)
                {
                    // maybe ip addr.
                    if(ImStringUtil.isInteger((String)dom.get(dom.size() - 1)) && ImStringUtil.isInteger((String)dom.get(dom.size() - 2)))
                    {
                        StringBuffer sb = new StringBuffer();
                        for(int i = dom.size(); i > 0; i--)
                        {
                            if(sb.length() != 0)
                                sb.append(".");

                            sb.append((String)dom.get(i-1));
                        }
                        sRet = sb.toString();
                    }
                    else
                        sRet = sDomain;
                }
                else
                {
                    sRet = sDomain;
                }
            }
            else
                sRet = null;
        }

        return sRet;
    }


    /**
     * Return Computer name.
     */
    public static String getComputerName() {
        // Returns the local host name, falling back to the host address and then to "localhost"
        // when empty; if the local host lookup throws, the result is an empty string.
        String sComputerName = "";
        try {
            InetAddress ia = InetAddress.getLocalHost();            
            sComputerName = ia.getHostName();
            if(sComputerName.equals("")) {
                sComputerName = ia.getHostAddress(); // ip addr
            }
            if(sComputerName.equals("")) {
                sComputerName = "localhost";
            }
        } catch (Exception e) {            
        }
        
        return sComputerName;
    }

    /**
    * @param p_sPath Path
    * @return path string
    */
   public static String splitSlash(String p_sPath) {
       // Removes one leading and one trailing '/', so "/a/b/" becomes "a/b"; for "/" the second
       // check throws on the now empty string and the empty string is returned.
       String sName = p_sPath;
       if (p_sPath == null || p_sPath.length() <= 0) {
           return p_sPath;
       }

       try {
           if(sName.charAt(0) == '/') {
               sName = sName.substring(1, sName.length());
           }
           if(sName.charAt(sName.length() - 1) == '/') {
               sName = sName.substring(0, sName.length() - 1);
           }
       } catch (Exception e) {
       }
       return sName;
   }
   
    //mime Type형태에 맞게 만들어준다.
    public static String doMakeMime(String para) {
		String ext, mime;
		ext = para.toLowerCase();
		//확장자를 분리해낸다.
		while (ext.lastIndexOf(".") > -1) {
			// Keeps only the text after the last dot, lowercased, so "photo.JPG" gives "jpg"; a
			// name that ends in a dot gives an empty extension and an empty result.
			ext = ext.substring(ext.lastIndexOf(".") + 1);
		}
		mime = null;
		if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("avi")) {
			mime = "avi";
		} else if (ext.equals("bmp")) {
			mime = "bmp";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("doc")) {
			mime = "doc";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("gif")) {
			mime = "gif";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("html")) {
			mime = "html";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("jpg")) {
			mime = "jpg";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("pdf")) {
			mime = "pdf";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("txt")) {
			mime = "txt";
		} else if (ext.equals("wav")) {
			mime = "wav";
		} else if (ext.equals("")) {
			mime = "";
		} else if (ext.equals("zip")) {
			mime = "zip";
		} else if (ext.equals("")) {
			mime = "";
		} else {
			// Recognised extensions are returned as they are, so the result is the extension
			// itself and not a full MIME type string.
			mime = "unknown";
		}

		return mime;
	}

    /**
     * 파일의 크기 동적으로 변환 
     * @param size
     * @return String
     */
	public static String myByteFormat(String size ) {
		// Each myByteFormat overload converts its argument to double and passes it to
		// myByteFormat(double, int), with 0 decimals when none is given; the String forms throw
		// NumberFormatException on non-numeric text.
		return myByteFormat(Double.parseDouble(size), 0);
	}

	public static String myByteFormat(String size, int dot) {
		return myByteFormat(Double.parseDouble(size), dot);
	}

	public static String myByteFormat(int size ) {
		return myByteFormat(size, 0);
	}

	public static String myByteFormat(int size, int dot) {
		return myByteFormat((double) size, dot);
	}

	public static String myByteFormat(float size ) {
		return myByteFormat((double) size, 0);
	}

	public static String myByteFormat(float size, int dot) {
		return myByteFormat((double) size, dot);
	}

	public static String myByteFormat(long size ) {
		return myByteFormat((double) size, 0);
	}

	public static String myByteFormat(long size, int dot) {
		return myByteFormat((double) size, dot);
	}

	public static String myByteFormat(double size ) {
		return myByteFormat(size, 0);
	}

	/**
	 * Builds the pattern "0." plus one '#' per decimal place, so 2 gives "0.##", which prints at
	 * most two fraction digits and drops trailing zeros.
	 */
	private static DecimalFormat dot(int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return df;
	}

	/**
	 * Unlike myByteFormat, this goes up to TB and returns "0 Byte" only for exactly 0; for 3 *
	 * 1024^3 with dot 0 it gives "3 GB".
	 */
	public static String byteFormat(long size, int dot) {
		long kb = 1024;
		long mb = 1024 * kb;
		long gb = 1024 * mb;
		long tb = 1024 * gb;

		if(size == 0) {
			return "0 Byte";
		}

		DecimalFormat df = dot(dot);

		if(size < kb) {
			return df.format(size) + " Byte";
		} else if(size < mb) {
			return df.format(((double)size/kb))+ " KB";
		} else if(size < gb) {
			return df.format(((double)size/mb))+ " MB";
		} else if(size < tb) {
			return df.format(((double)size/gb))+ " GB";
		} else {
			return df.format(((double)size/tb))+ " TB";
		}
	}
	
	public static String myByteFormat(double size, int dot) {
	 	 double kb = 1024;
	 	 double mb = 1024 * kb;
	 	 double gb = 1024 * mb;
	 	 double tb = 1024 * gb;
	 	 
	 	// Negative sizes are reported as "0 Byte", while 0 itself goes on to be formatted as "0
	 	// Byte" by the first unit branch.
	 	if(size < 0) {
	 		return "0 Byte";
	 	}
	 	 DecimalFormat df = null;
	 	 // With 0 decimals the pattern "0" rounds to a whole number using DecimalFormat's default
	 	 // half-even rounding; otherwise up to dot fraction digits are shown.
	 	 if(dot ==0) {
	 		df = new DecimalFormat("0");
	 	 } else {
	 		 df = dot(dot);
	 	 }

	 	 if(size < kb) {
	 	    return  df.format(size) + " Byte";
	 	 } else if(size < mb) {
		    return df.format(size/kb)+ " KB";
		 } else {
		    return df.format(size/mb)+ " MB";
		 }
	 }
    
	/**
	 * Pattern "0.#" shows at most one fraction digit and omits it when zero, so an int always
	 * prints as plain digits.
	 */
	public static String number_format(int value) {
		DecimalFormat df = new DecimalFormat("0.#");
		return df.format((double) value);
	}

	public static String number_format(double value) {
		DecimalFormat df = new DecimalFormat("0.#");
		return df.format(value);
	}

	/**
	 * The dot overloads build the same "0." plus '#' pattern as dot(int); 3.14159 with dot 2
	 * formats as "3.14".
	 */
	public static String number_format(int value, int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return df.format((double) value);
	}
	
	public static String number_format(float value, int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return df.format(value);
	}
	
	public static String number_format(double value, int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return df.format(value);
	}
	
	/**
	 * The int argument is formatted without fraction digits, so the whole number comes back as a
	 * double.
	 */
	public static double round(int value, int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return Double.parseDouble(df.format(Math.round(value)));
	}
	
	/**
	 * Rounds by formatting with up to dot fraction digits and parsing the text back: 2.71828 with
	 * dot 3 gives 2.718.
	 */
	public static double round(double value, int dot) {
		String sdot = "";
		for(int i = 0; i < dot; i++) {
			sdot += "#";
		}
		DecimalFormat df = new DecimalFormat("0."+sdot);
		return Double.parseDouble(df.format(value));
	}

	/**
	 * Strings longer than 20 chars are cut to their first 19; a string of exactly 20 chars is
	 * returned whole, and a null argument throws.
	 */
	public static String dateFormat(String date) {
		if(date.length() > 20 ) {
			return date.substring(0, 19);
		}
		return date;
	}

	/**
	 * Values below 10 get a leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	public static String checkDigit(int para) {
		String retval = null;
		if(para < 10) {
			retval = "0" + para;
		} else {
			retval = Integer.toString(para);
		}
		return retval;
	}
	
	/**
	 * Returns the code of the first char, or 0 for a null or empty string.
	 */
	public static int ord(String str) {
        char ch = 0;
        if (str != null && str.length() > 0) {
            ch = str.charAt(0);
        }

        return ch; // return primitive int value
	}


    /**
     * Return the file extention string from given content type
     * @param p_sType content type
     * @return Return the file extention by content type string. Return value can be empty string.
     */
    public static String getExtentionFromContentType(String p_sType) {
        // Linear scan, ignoring case, where the first matching row wins: "image/jpeg" appears
        // first with "jpg", so it maps to "jpg". A null type throws NullPointerException.
        for (int i = 0; i < arrContentMap.length; i++) {
            if (p_sType.equalsIgnoreCase(arrContentMap[i][0])) {
                return arrContentMap[i][1];
            }
        }
        return "";
    }
    
    /**
     * Return the content type string from given extention type
     * @param p_sExt file extention
     * @return Return the content type by file extention string. Return value can be empty string.
     */
    public static String getContentTypeFromExtention(String p_sExt) {
        // Reverse lookup by extension, ignoring case and using the first matching row, so "jpeg"
        // gives "image/jpeg"; a null argument throws NullPointerException.
        for (int i = 0; i < arrContentMap.length; i++) {
            if (p_sExt.equalsIgnoreCase(arrContentMap[i][1])) {
                return arrContentMap[i][0];
            }
        }
        return "";
    }   
    
    /**
     * Each row is a content type followed by its file extension; both lookups scan top to bottom
     * and stop at the first match, so the order of rows decides the result when a type or
     * extension appears more than once.
     */
    static String[][] arrContentMap = {
        {"image/gif", "gif"},
        {"image/png", "png"},
        {"image/jpeg", "jpg"},
        {"application/pdf", "pdf"},
        {"application/msword", "doc"},
        {"application/vnd.ms-excel", ""},
        {"application/vnd.ms-powerpoint", ""},
        {"application/octet-stream", ""},
        {"image/bmp", "bmp"},
        {"image/jpeg", ""},
        {"image/jpeg", "jpeg"},
        {"text/html", "html"},
        {"text/plain", "txt"},
        {"", ""},
        {"video/mpeg", "mpeg"},
        {"application/zip", "zip"},
        {"application/envoy", ""},
        {"application/fractals", ""},
        {"application/futuresplash", ""},
        {"application/hta", ""},
        {"application/internet-property-stream", ""},
        {"application/mac-binhex40", ""},
        {"application/oda", ""},
        {"application/olescript", ""},
        {"application/pics-rules", ""},
        {"application/pkcs10", ""},
        {"application/pkix-crl", ""},
        {"application/postscript", ""},
        {"application/rtf", ""},
        {"application/set-payment-initiation", "setpay"},
        {"application/set-registration-initiation", "setreg"},
        {"application/vnd.ms-pkicertstore", ""},
        {"application/vnd.ms-pkiseccat", ""},
        {"application/vnd.ms-pkistl", ""},
        {"application/vnd.ms-project", ""},
        {"application/vnd.ms-works", ""},
        {"application/winhlp", ""},
        {"application/x-bcpio", ""},
        {"application/x-cdf", ""},
        {"application/x-compress", ""},
        {"application/x-cpio", "cpio"},
        {"application/x-csh", ""},
        {"application/x-director", "dir"},
        {"application/x-dvi", ""},
        {"application/x-gtar", "gtar"},
        {"application/x-gzip", ""},
        {"application/x-hdf", ""},
        {"application/x-internet-signup", ""},
        {"application/x-iphone", "iii"},
        {"application/x-javascript", ""},
        {"application/x-latex", "latex"},
        {"application/x-msaccess", ""},
        {"application/x-mscardfile", ""},
        {"application/x-msclip", ""},
        {"application/x-msdownload", ""},
        {"application/x-msmediaview", ""},
        {"application/x-msmetafile", ""},
        {"application/x-msmoney", ""},
        {"application/x-mspublisher", ""},
        {"application/x-msschedule", ""},
        {"application/x-msterminal", ""},
        {"application/x-mswrite", ""},
        {"application/x-netcdf", ""},
        {"application/x-perfmon", ""},
        {"application/x-pkcs12", ""},
        {"application/x-pkcs7-certificates", ""},
        {"application/x-pkcs7-mime", ""},
        {"application/x-pkcs7-signature", ""},
        {"application/x-sh", ""},
        {"application/x-shar", "shar"},
        {"application/x-stuffit", ""},
        {"application/x-sv4cpio", ""},
        {"application/x-sv4crc", ""},
        {"application/x-tar", ""},
        {"application/x-tcl", ""},
        {"application/x-tex", ""},
        {"application/x-texinfo", "texinfo"},
        {"application/x-troff", "roff"},
        {"application/x-troff", ""},
        {"application/x-troff-man", ""},
        {"application/x-troff-me", ""},
        {"application/x-troff-ms", ""},
        {"application/x-ustar", "ustar"},
        {"application/x-wais-source", "src"},
        {"application/x-x509-ca-cert", ""},
        {"", ""},
        {"audio/basic", ""},
        {"audio/mid", "mid"},
        {"audio/mid", ""},
        {"audio/mpeg", ""},
        {"audio/x-aiff", "aiff"},
        {"audio/x-mpegurl", ""},
        {"audio/x-pn-realaudio", ""},
        {"audio/x-pn-realaudio", "ram"},
        {"audio/x-wav", "wav"},
        {"", ""},
        {"image/ief", ""},
        {"image/pipeg", "jfif"},
        {"image/tiff", ""},
        {"image/tiff", "tiff"},
        {"image/x-cmu-raster", ""},
        {"", ""},
        {"image/x-icon", "ico"},
        {"image/x-portable-anymap", ""},
        {"image/x-portable-bitmap", ""},
        {"image/x-portable-graymap", ""},
        {"image/x-portable-pixmap", ""},
        {"image/x-rgb", "rgb"},
        {"image/x-xbitmap", ""},
        {"image/x-xpixmap", ""},
        {"image/x-xwindowdump", ""},
        {"message/rfc822", ""},
        {"message/rfc822", ""},
        {"message/rfc822", ""},
        {"text/css", "css"},
        {"text/h323", "323"},
        {"text/html", ""},
        {"text/html", ""},
        {"text/iuls", ""},
        {"text/plain", ""},
        {"text/plain", ""},
        {"text/plain", ""},
        {"text/richtext", ""},
        {"text/scriptlet", ""},
        {"text/tab-separated-values", "tsv"},
        {"", ""},
        {"text/x-component", ""},
        {"text/x-setext", ""},
        {"text/x-vcard", ""},
        {"video/mpeg", ""},
        {"video/mpeg", ""},
        {"video/mpeg", ""},
        {"video/mpeg", ""},
        {"video/mpeg", ""},
        {"video/quicktime", ""},
        {"video/quicktime", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"video/x-msvideo", "avi"},
        {"video/x-sgi-movie", "movie"},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""},
        {"application/x-hwp", ""}
    };

    public static byte[] sumByteArray(byte[] p_bSource1, byte[] p_bSource2) {
        byte[] result = null;
        try {
            // Returns null when either array is null; otherwise the result holds all of the first
            // array followed by all of the second, so {1,2} and {3} give {1,2,3}.
            if (p_bSource1 == null || p_bSource2 == null) {
                return result;
            }

            result = new byte[p_bSource1.length + p_bSource2.length];
            System.arraycopy(p_bSource1, 0, result, 0, p_bSource1.length);
            System.arraycopy(p_bSource2, 0, result, p_bSource1.length, p_bSource2.length);
        } catch (Exception e) {
        }
        return result;
    }
    
    
	/**
	 * Prints one 24-character key from makeKey.
	 */
	public static void main(String[] args) {
		System.out.println(ImUtils.makeKey(24));
	}

}
