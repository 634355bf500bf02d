// Stand-in for the rules' data contract of an MB reference asked for in real time.
package pt.bratevex.alratro.model.rules.sil.datacontracts;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ReferenciaMB {

	private Long idIFinanceira, entidade, numeroConta;

	private Date dataIniPag, dataLimPag;

	private List<Long> itensConta;

	private BigDecimal valor;

	public Long getIdIFinanceira() {
		return idIFinanceira;
	}

	public void setIdIFinanceira(Long idIFinanceira) {
		this.idIFinanceira = idIFinanceira;
	}

	public Long getEntidade() {
		return entidade;
	}

	public void setEntidade(Long entidade) {
		this.entidade = entidade;
	}

	public Long getNumeroConta() {
		return numeroConta;
	}

	public void setNumeroConta(Long numeroConta) {
		this.numeroConta = numeroConta;
	}

	public Date getDataIniPag() {
		return dataIniPag;
	}

	public void setDataIniPag(Date dataIniPag) {
		this.dataIniPag = dataIniPag;
	}

	public Date getDataLimPag() {
		return dataLimPag;
	}

	public void setDataLimPag(Date dataLimPag) {
		this.dataLimPag = dataLimPag;
	}

	public List<Long> getItensConta() {
		return itensConta;
	}

	public void setItensConta(List<Long> itensConta) {
		this.itensConta = itensConta;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
