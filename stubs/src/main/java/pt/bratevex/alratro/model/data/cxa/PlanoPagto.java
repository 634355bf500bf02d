// Stand-in for the data model's entity of table PLANO_PAGTO.
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "PLANO_PAGTO")
public class PlanoPagto extends AbstractBeanRelationsAttributes {

	public static enum Fields {
		ID("id"),
		ESTADO("estado"),
		VLTOTAL("vlTotal"),
		NUMBERPLANO("numberPlano"),
		NUMBERPRESTACOES("numberPrestacoes"),
		PERCDESCONTO("percDesconto"),
		DATEREGISTO("dateRegisto"),
		DATEAUTORIZACAO("dateAutorizacao"),
		DATEACTIVO("dateActivo"),
		DATEINCUMPRIMENTO("dateIncumprimento"),
		DATECONCLUIDO("dateConcluido"),
		DATECANCELADO("dateCancelado"),
		DATEEXPIRADO("dateExpirado"),
		DATEREJEITADO("dateRejeitado"),
		DATESUBSTITUIDO("dateSubstituido");

		private final String name;

		Fields(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String ESTADO() {
			return buildPath("estado");
		}

		public String VLTOTAL() {
			return buildPath("vlTotal");
		}

		public String NUMBERPLANO() {
			return buildPath("numberPlano");
		}

		public String NUMBERPRESTACOES() {
			return buildPath("numberPrestacoes");
		}

		public String PERCDESCONTO() {
			return buildPath("percDesconto");
		}

		public String DATEREGISTO() {
			return buildPath("dateRegisto");
		}

		public String DATEAUTORIZACAO() {
			return buildPath("dateAutorizacao");
		}

		public String DATEACTIVO() {
			return buildPath("dateActivo");
		}

		public String DATEINCUMPRIMENTO() {
			return buildPath("dateIncumprimento");
		}

		public String DATECONCLUIDO() {
			return buildPath("dateConcluido");
		}

		public String DATECANCELADO() {
			return buildPath("dateCancelado");
		}

		public String DATEEXPIRADO() {
			return buildPath("dateExpirado");
		}

		public String DATEREJEITADO() {
			return buildPath("dateRejeitado");
		}

		public String DATESUBSTITUIDO() {
			return buildPath("dateSubstituido");
		}

		public TableMoedas.Relations tableMoedas() {
			return new TableMoedas.Relations(buildPath("tableMoedas"));
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "ESTADO")
	private String estado;

	@Column(name = "VL_TOTAL")
	private BigDecimal vlTotal;

	@Column(name = "NR_PLANO")
	private Long numberPlano;

	@Column(name = "NR_PRESTACOES")
	private Long numberPrestacoes;

	@Column(name = "PERC_DESCONTO")
	private BigDecimal percDesconto;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_REGISTO")
	private Date dateRegisto;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_AUTORIZACAO")
	private Date dateAutorizacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_ACTIVO")
	private Date dateActivo;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INCUMPRIMENTO")
	private Date dateIncumprimento;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CONCLUIDO")
	private Date dateConcluido;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CANCELADO")
	private Date dateCancelado;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_EXPIRADO")
	private Date dateExpirado;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_REJEITADO")
	private Date dateRejeitado;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_SUBSTITUIDO")
	private Date dateSubstituido;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA", referencedColumnName = "CD_MOEDA")
	private TableMoedas tableMoedas;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA")
	private Contascorrentes contascorrentes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public BigDecimal getVlTotal() {
		return vlTotal;
	}

	public void setVlTotal(BigDecimal vlTotal) {
		this.vlTotal = vlTotal;
	}

	public Long getNumberPlano() {
		return numberPlano;
	}

	public void setNumberPlano(Long numberPlano) {
		this.numberPlano = numberPlano;
	}

	public Long getNumberPrestacoes() {
		return numberPrestacoes;
	}

	public void setNumberPrestacoes(Long numberPrestacoes) {
		this.numberPrestacoes = numberPrestacoes;
	}

	public BigDecimal getPercDesconto() {
		return percDesconto;
	}

	public void setPercDesconto(BigDecimal percDesconto) {
		this.percDesconto = percDesconto;
	}

	public Date getDateRegisto() {
		return dateRegisto;
	}

	public void setDateRegisto(Date dateRegisto) {
		this.dateRegisto = dateRegisto;
	}

	public Date getDateAutorizacao() {
		return dateAutorizacao;
	}

	public void setDateAutorizacao(Date dateAutorizacao) {
		this.dateAutorizacao = dateAutorizacao;
	}

	public Date getDateActivo() {
		return dateActivo;
	}

	public void setDateActivo(Date dateActivo) {
		this.dateActivo = dateActivo;
	}

	public Date getDateIncumprimento() {
		return dateIncumprimento;
	}

	public void setDateIncumprimento(Date dateIncumprimento) {
		this.dateIncumprimento = dateIncumprimento;
	}

	public Date getDateConcluido() {
		return dateConcluido;
	}

	public void setDateConcluido(Date dateConcluido) {
		this.dateConcluido = dateConcluido;
	}

	public Date getDateCancelado() {
		return dateCancelado;
	}

	public void setDateCancelado(Date dateCancelado) {
		this.dateCancelado = dateCancelado;
	}

	public Date getDateExpirado() {
		return dateExpirado;
	}

	public void setDateExpirado(Date dateExpirado) {
		this.dateExpirado = dateExpirado;
	}

	public Date getDateRejeitado() {
		return dateRejeitado;
	}

	public void setDateRejeitado(Date dateRejeitado) {
		this.dateRejeitado = dateRejeitado;
	}

	public Date getDateSubstituido() {
		return dateSubstituido;
	}

	public void setDateSubstituido(Date dateSubstituido) {
		this.dateSubstituido = dateSubstituido;
	}

	public TableMoedas getTableMoedas() {
		return tableMoedas;
	}

	public void setTableMoedas(TableMoedas tableMoedas) {
		this.tableMoedas = tableMoedas;
	}

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public void setContascorrentes(Contascorrentes contascorrentes) {
		this.contascorrentes = contascorrentes;
	}
}
