// Stand-in for the data model's entity of table ENTIDADE_SIBS (temporary).
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "ENTIDADE_SIBS")
public class EntidadeSibs extends AbstractBeanRelationsAttributes {

	@Id
	@Column(name = "ENTIDADE")
	private Long entidade;

	@Column(name = "ACTIVA")
	private String activa;
}
