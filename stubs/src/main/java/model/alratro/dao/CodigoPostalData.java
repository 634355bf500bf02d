// Stand-in for the data model's postcode data.
package model.alratro.dao;

public class CodigoPostalData {

	private String codPostal;

	private String codPostalSub;

	public String getCodPostal() {
		return codPostal;
	}

	public void setCodPostal(String codPostal) {
		this.codPostal = codPostal;
	}

	public String getCodPostalSub() {
		return codPostalSub;
	}

	public void setCodPostalSub(String codPostalSub) {
		this.codPostalSub = codPostalSub;
	}
}
