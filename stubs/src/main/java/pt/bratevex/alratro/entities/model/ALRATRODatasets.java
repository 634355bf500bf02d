// Stand-in for the application's data sets stage: its encrypter of document links (plain and reversible, Base64; it hides nothing).
package pt.bratevex.alratro.entities.model;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pt.bratevex.utils.crypto.exeption.CryptoException;

public class ALRATRODatasets {

	public static class Encrypter {

		public String encrypt(String text) throws CryptoException {
			return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static Encrypter getEncrypter() {
		return new Encrypter();
	}
}
