// Stand-in for the database's general stored procedures.
package pt.bratevex.alratro.model.storedprocs;

public class ALRATROStoredProcedures {

	/** The country code of Portugal. */
	public static final Long PAIS_PORTUGAL = 1L;

	/**
	 * Whether a taxpayer number is valid for a country: in Portugal 9 digits, a known first digit and the modulo 11 check digit;
	 * elsewhere any number. An empty one is valid only when it is not mandatory.
	 */
	public static Boolean validateContribuinte(String nif, Long codePais, boolean obrigatorio) {
		if (nif == null || nif.trim().isEmpty())
			return !obrigatorio;
		nif = nif.trim();
		if (!PAIS_PORTUGAL.equals(codePais))
			return true;
		if (!nif.matches("[1235689]\\d{8}") && !nif.matches("(45|70|71|72|74|75|77|79|90|91|98|99)\\d{7}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (nif.charAt(i) - '0') * (9 - i);
		int check = 11 - sum % 11;
		return (check >= 10 ? 0 : check) == nif.charAt(8) - '0';
	}
}
