/*
 * Encrypts bytes into a file and reads a file back into a string with AES, using one 32-byte key
 * held in the class. encryptToFile encrypts in memory and then writes the result. decryptFile
 * reads the whole file through readFile and passes the bytes to decrypt. Both directions must use
 * the same key and the same "AES" transformation. Failures are printed and turned into false or an
 * empty string rather than thrown.
 */
package net.obmevia.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesFileCipher {

	// placeholder for the 32-byte AES key
	private static final byte key[] = new byte[32];
			
	public static String decrypt(byte[] encrypted) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(encrypted);
			// new String uses the platform default charset, so text encrypted under another
			// default may decode differently.
			return new String(decrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		// Reached after any crypto failure, so an empty result can mean either empty plaintext or
		// a failed decryption.
		return "";
	}
	
	public static String decryptFile(File file) {
		return decrypt(readFile(file));
	}
	
	public static boolean encryptToFile(byte[] plain, File file) {
		OutputStream out = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// Encryption happens before the stream opens, so a crypto failure leaves an existing
			// file untouched.
			byte[] cipher_text = cipher.doFinal(plain);
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(cipher_text);
			return true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing here also flushes the BufferedOutputStream, so the encrypted bytes reach the
			// file.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

	private static byte[] readFile(File file) {
		FileInputStream in = null;
		// The size is taken before the file is opened. A missing file has length 0, so an empty
		// array comes back after the FileNotFoundException is printed.
		byte[] data = new byte[(int) file.length()];
		try {
			in = new FileInputStream(file);
			// fill the buffer; stops when full or at end of file
			int offset = 0;
			int count;
			while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1)
				offset += count;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(in != null){
					in.close();
				}
			} catch (IOException e) {
			}
		}
		// If the file ends early or a read fails, the rest of data stays zero-filled.
		return data;
	}
}
