/*
 * Runs the CXA Net start-up work in three steps. It loads per-institution payment configurations
 * for each active financial institution when multi-institution mode is on. It sets the
 * multibanco-reference payment type to "true" when that key is unset and an active SIBS entity
 * exists. Last, it runs a one-time migration that copies the legacy CXA/PagamentosOnline
 * properties into CXAConfiguration and PedidosEntidadesPagadorasConfiguration. A persisted
 * migration flag guards that step, so it runs again only until the flag has been written.
 */
package pt.bratevex.alratro.entities.cxanet;

import java.util.Properties;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.ecommerce.mbway.MBWAYConfigurations;
import pt.bratevex.dif.ecommerce.paypal.PayPalConfigurations;
import pt.bratevex.dif.ecommerce.redunicre.RedunicreConfigurations;
import pt.bratevex.dif.ecommerce.refmb.ifthenpay.IfthenpayConfigurations;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBImportConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPConfigurations;
import pt.bratevex.dif.ecommerce.tpavirtual.TPAVirtualConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.EntidadeSibs;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.exception.IoCException;
import pt.bratevex.utils.ioc.guice.IoCRegistryGuiceImpl;

@ApplicationDefinition(
	id = "cxanet",
	name = "CXA Net",
	provider = "bratevex"
)
@Registrable
public class CXANetApplication {
	/**
	 * Runs once at application start. ALRATRO and dataset errors are only printed, so the parameter
	 * migration at the end still runs.
	 */
	@Init
	protected void Init() throws ConfigurationException, IoCException {
		
		try {
			// The ALRATRO instance is fetched once and reused by both data queries below; it is
			// requested with a null argument.
			ISIGESInstance alratro = DIFIoCRegistry.getRegistry().getImplementation(
					ISIGESInstanceInitializer.class).getALRATROInstance(null);
			
			// The per-institution loading happens only when the multi-institution flag is true;
			// otherwise the loop is skipped entirely.
			if(CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo()){
				Query<Ifinanceira> query = alratro.getCXA().getIfinanceiraDataSet().query();
				query.addFilter(new Filter("activa", FilterType.EQUALS, "S"));
				
				// The returned instances are not kept, so each call is made only for the effect of
				// obtaining that configuration keyed by the institution id as a string.
				for (Ifinanceira ifinanceira : query.asList()) {
					PayPalConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					PagamentosOnlineConfiguration.getInstance(ifinanceira.getIdIfinanceira().toString());
					MBWAYConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					RedunicreConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					IfthenpayConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					REFMBImportConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					SIBSOPPConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					SIBSOPPConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					TPAVirtualConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
					SIBSOPPAuthenticationConfigurations.getInstance(ifinanceira.getIdIfinanceira().toString());
				}
			}
			
			
			// The value is null when the CXA/PagamentosOnline map has no such key, which is the
			// only case the next block acts on.
			String tipoPagamentoReferenciasMultiBancoActivaValue = DIFIoCRegistry.getRegistry().getImplementation(
					IConfigurations.class).readConfigurationAsMap("CXA", "PagamentosOnline").get("TipoPagamentoReferenciasMultiBancoActiva");
			
			// An existing value, including "false", is never overwritten here; only a missing key
			// is seeded.
			if(tipoPagamentoReferenciasMultiBancoActivaValue==null){
				Query<EntidadeSibs> queryEntidadesSibs = alratro.getCXA().getEntidadeSibsDataSet().query();
				queryEntidadesSibs.addFilter(new Filter("activa", FilterType.EQUALS, "S"));
				
				// For example, one active entity gives a count of 1 and writes "true"; zero active
				// entities writes nothing, leaving the key absent.
				if(queryEntidadesSibs.count()!=0){
					Properties properties = new Properties();
					properties.setProperty("TipoPagamentoReferenciasMultiBancoActiva", "true");
					DIFIoCRegistry.getRegistry().getImplementation(
							IConfigurations.class).writeConfiguration("CXA", "PagamentosOnline", properties);
				}
			}
			
		} catch (ALRATROException e) {
			// ALRATRO and dataset failures stop the remaining steps of the try block but not the
			// migration after it.
			e.printStackTrace();
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		
		// This call sits outside the try, so its ConfigurationException or IoCException propagates
		// out of Init.
		migrateParamsMultiInstituicPagOnline();
		
	}

	/**
	 * Migra, caso ainda não tenha sido feito, os parâmetros do ficheiro CXA -> PagamentosOnline para as novas configurações
	 * @throws IoCException 
	 * @throws ConfigurationException 
	 * 
	 */
	private void migrateParamsMultiInstituicPagOnline() throws ConfigurationException, IoCException {
		// A null flag is treated the same as false, meaning the migration has not yet run.
		Boolean migrateParamsMultiInstituicPagOnline = CXAConfiguration.getInstance().getMigrateParamsMultiInstituicPagOnline();

		if((migrateParamsMultiInstituicPagOnline==null || !migrateParamsMultiInstituicPagOnline)){

			IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(
					IConfigurations.class);

			CXAConfiguration cxaConfiguration = CXAConfiguration.getInstance(); 
			Boolean pagamentosOnlineAtivo = CXAConfiguration.getInstance().getPagamentosOnlineAtivo();


			// Legacy values are read only when online payments are not yet marked active; if
			// already true, the block is skipped and only the flag is set.
			if (pagamentosOnlineAtivo==null || !pagamentosOnlineAtivo) {
				// Obter informações do ficheiro de propriedades CXA -> PagamentosOnline
				AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
				Properties props = configs.readConfiguration("CXA", "PagamentosOnline");

				boolean tipoPagamentoREDUNICREActiva = tipoPagamentoActivo(props, "TipoPagamentoREDUNICREActiva");
				boolean tipoPagamentoMBWAYActiva = tipoPagamentoActivo(props, "TipoPagamentoMBWAYActiva");
				boolean tipoPagamentoPayPalActiva = tipoPagamentoActivo(props, "TipoPagamentoPayPalActiva");
				boolean tipoPagamentoReferenciasMultiBancoActiva = tipoPagamentoActivo(props, "TipoPagamentoReferenciasMultiBancoActiva");
				boolean tipoPagamentoTPAVirtualActiva = tipoPagamentoActivo(props, "TipoPagamentoTPAVirtualActiva");
				boolean tipoPagamentoSIBSOPPActiva = tipoPagamentoActivo(props, "TipoPagamentoSIBSOPPActiva");
						
				// Online payments count as active if any one of the six types is active, for
				// example only PayPal set to "true" gives true.
				pagamentosOnlineAtivo = tipoPagamentoREDUNICREActiva || tipoPagamentoMBWAYActiva ||  tipoPagamentoPayPalActiva || tipoPagamentoReferenciasMultiBancoActiva || tipoPagamentoTPAVirtualActiva || tipoPagamentoSIBSOPPActiva;
				
				cxaConfiguration.setPagamentosOnlineAtivo(pagamentosOnlineAtivo);
				
				// "#DefaultValue#" becomes "IM", a missing property becomes null, and any other
				// value is copied unchanged.
				String comportamentoPagamentosEmCurso = ((props.getProperty("PagamentosEmCurso")!=null && props.getProperty("PagamentosEmCurso").equals("#DefaultValue#") ? "IM": props.getProperty("PagamentosEmCurso")));
				cxaConfiguration.setComportamentoPagamentosOnlineEmCurso(comportamentoPagamentosEmCurso);
					
				// CXAConfiguration is written here with the migrated values and again below with
				// the migration flag.
				config.writeConfiguration(cxaConfiguration);
				
				String permiteAssociacaoEntidadePagador = props.getProperty("PermiteAssociacaoEntidadesPagadoras");
				PedidosEntidadesPagadorasConfiguration pedidosEntidadesPagadorasConfiguration = PedidosEntidadesPagadorasConfiguration.getInstance();
				// Only a property equal to "true" enables the association; a missing or other
				// value disables it.
				pedidosEntidadesPagadorasConfiguration.setPermiteAssociacaoEntidadesPagadoras(StringUtils.equals(permiteAssociacaoEntidadePagador, "true"));

				config.writeConfiguration(pedidosEntidadesPagadorasConfiguration);
			}
			
			// The flag is written only after the earlier writes return normally, so an exception
			// before this point leaves it unpersisted.
			cxaConfiguration.setMigrateParamsMultiInstituicPagOnline(true);
			
			config.writeConfiguration(cxaConfiguration);
		}
	}

	/**
	 * Indica se o tipo de pagamento está ativo nas propriedades, ignorando o valor por omissão
	 * 
	 * @param props
	 * @param key
	 * @return
	 */
	private boolean tipoPagamentoActivo(Properties props, String key) {
		boolean result = false;

		// A missing key or the "#DefaultValue#" marker counts as inactive; otherwise
		// Boolean.parseBoolean applies, so "TRUE" gives true and "yes" gives false.
		if(props.getProperty(key)!=null && !props.getProperty(key).equals("#DefaultValue#")){
			result  = Boolean.parseBoolean(props.getProperty(key));
		}

		return result;
	}
}
