// Stand-in for the data model's entity of table IFINANCEIRA (temporary).
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "IFINANCEIRA")
public class Ifinanceira extends AbstractBeanRelationsAttributes {

	@Id
	@Column(name = "ID_IFINANCEIRA")
	private Long idIfinanceira;

	@Column(name = "ACTIVA")
	private String activa;

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}
}
