/*
 * Computes the "totalCandidatos" grid column: how many candidates point at each application.
 * prepareData takes the loaded rows, runs a single query for candidates of all their ids, and
 * groups candidate ids by application id into a map. getValue then reads each row's count from
 * that map, so prepareData has to run before getValue. For example, candidates 11 and 12 on
 * application 7 give {7: [11, 12]}, and the row for 7 shows "2".
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Campo que calcula o número de candidatos de cada candidatura mãe.
 *
 */
public class CandidatosPorCandidaturaCalcField extends AbstractCalcField {
	
	/**
	 * Shown for applications that no candidate references.
	 */
	private static final String ZERO = "0";
	
	//mapa de registos k (id da candidatura mãe), v(lista dos identificadores dos candidatos)
	protected Map<Long, List<Long>> candidatosPorCandidatura;
	
	@Override
	public String getOrderByField() {
		// No order-by field, so this column has no field to sort on.
		return null;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		
		Candidatura candidatura = (Candidatura) record;
		
		// Any other calc-field id returns null.
		if (calcFieldID.equals("totalCandidatos")) {
			if(candidatosPorCandidatura.containsKey(candidatura.getId())) {
				return String.valueOf(candidatosPorCandidatura.get(candidatura.getId()).size());
			}
			return ZERO;
		}
		return null;
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		// Joins the "id" attribute of every loaded row into the list used by the IN filter.
		String idsCandidaturas = CollectionUtils.listToCommaSeparatedString(results, "id");
		
		// A fresh map on each call keeps counts from earlier result lists out of this one.
		candidatosPorCandidatura = new HashMap<>();
		Query<Candidatos> query;
		try {
			query = Candidatos.getDataSetInstance().query();
			
			query.in(Candidatos.FK().candidatura().ID(), idsCandidaturas);
			List<Candidatos> candidatos = query.asList();
			
			for(Candidatos candidato : candidatos) {
				// The first candidate of an application creates a mutable list, and later ones
				// append to it.
				if (candidatosPorCandidatura.containsKey(candidato.getCandidaturaId())) {
					candidatosPorCandidatura.get(candidato.getCandidaturaId()).add(candidato.getIdCandidato());
				} else {
					candidatosPorCandidatura.put(candidato.getCandidaturaId(),
							new ArrayList<>(Collections.singletonList(candidato.getIdCandidato())));
				}
			}
		} catch (DataSetException e) {
			e.printStackTrace();
			// Data-set failures surface as ConfigurationException, the only checked exception this
			// method declares.
			throw new ConfigurationException(e);
		}

	
	}
	

}
