/*
 * Packs the documents listed in a dataset into one zip on a background thread. The class is itself
 * the progress object that callers poll, since it extends ServerProcessResult. execute() starts
 * the lazily created Worker, which reads each row's "ID", fetches those entries from the document
 * repository, and adds each entry's bytes under its file name. It then closes the archive and
 * exposes the packager through getZipPackagerUtil(). The packager stays null unless a run
 * succeeds, so callers should wait for hasEnded and check hasFailed before reading it.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.ZipPackagerUtil;

public class ZipDocumentosFacturacaoProcess extends ServerProcessResult {
	
	/**
	 * Package-private; the Worker reads this field directly rather than through the getter.
	 */
	IDocumentRepositoryManager repositoryManager = null;

	/**
	 * Null until the worker finishes successfully. The worker builds its own local packager and
	 * assigns it here only after closing it.
	 */
	ZipPackagerUtil 		   zipPackagerUtil = null;
	
	private ListDataSet<GenericBeanAttributes> listaDocumentosDataSet = null;
	/**
	 * Created on the first activeWorker() call and reused afterwards. A second execute() on the
	 * same object would start the same Thread again, which Thread rejects with
	 * IllegalThreadStateException.
	 */
	private Worker                             worker                 = null;

	
	public ZipDocumentosFacturacaoProcess(ListDataSet<GenericBeanAttributes> listaDocumentosFacturacaoDataSet, IDocumentRepositoryManager repositoryManager){
		
		this.listaDocumentosDataSet = listaDocumentosFacturacaoDataSet;
		this.repositoryManager  = repositoryManager;
        
		Calendar now = Calendar.getInstance();
		
		// Progress starts at 0 of 1 with the start date set at construction, not when the worker
		// starts.
		this.setStartDate(now.getTime());
        this.setCurrentCount(0);
        this.setTotalCount(1);
        this.setCurrentActionDescription("Initializing...");
	}
	
	public Worker activeWorker() {

		// Lazy creation means the first call, from execute() or elsewhere, decides which Worker
		// instance is used.
		if (worker == null) {
			worker = new Worker(this);
		}

		return worker;

	}
	
	
	public void execute() {
        this.activeWorker()
            .start();
    }
	
	
	public ListDataSet<GenericBeanAttributes> getListaDocumentosDataSet() {
		return listaDocumentosDataSet;
	}

	public void setListaDocumentosDataSet(
			ListDataSet<GenericBeanAttributes> listaDocumentosDataSet) {
		this.listaDocumentosDataSet = listaDocumentosDataSet;
	}


	public IDocumentRepositoryManager getRepositoryManager() {
		return repositoryManager;
	}

	public void setRepositoryManager(IDocumentRepositoryManager repositoryManager) {
		this.repositoryManager = repositoryManager;
	}


	public ZipPackagerUtil getZipPackagerUtil() {
		return zipPackagerUtil;
	}

	public void setZipPackagerUtil(ZipPackagerUtil zipPackagerUtil) {
		this.zipPackagerUtil = zipPackagerUtil;
	}



	private class Worker extends Thread {

		private ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess;

		public Worker(ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess) {
			this.zipDocumentosFacturacaoProcess = zipDocumentosFacturacaoProcess;
		}

		public ZipDocumentosFacturacaoProcess getZipDocumentosFacturacaoProcess() {
			return zipDocumentosFacturacaoProcess;
		}

		@Override
		public void run() {
			
			ZipPackagerUtil zipPackagerUtil = null;
			try{

				// Recolhe os ids dos documentos a incluir no zip
				List<Long> idsDocumentos = new ArrayList<Long>();
				// Runs the dataset query and turns each row's ID attribute into a Long through its
				// string form. A missing ID or non-numeric text throws and fails the whole run.
				for(GenericBeanAttributes genericBeanAttribute : getZipDocumentosFacturacaoProcess().getListaDocumentosDataSet().query().asList()){
					idsDocumentos.add(new Long(genericBeanAttribute.getAttribute("ID").toString()));
				}

				// One repository call fetches all requested documents at once.
				List<DocumentRepositoryEntry> documents = repositoryManager.getDocumentsByIds(idsDocumentos);
							
				// Fixed name passed to the packager; every run uses the same one.
				String outFilename = "documentosFacturacao.zip"; 
								
				zipPackagerUtil  = new ZipPackagerUtil(outFilename);
				
				// The total counts requested IDs, so it matches the loop only when the repository
				// returns one entry per ID.
				int totalPDFs = idsDocumentos.size();
				
				getZipDocumentosFacturacaoProcess().setTotalCount(totalPDFs);
				
				int count = 0;
				for(DocumentRepositoryEntry documentEntry : documents){
			
					getZipDocumentosFacturacaoProcess().setCurrentActionDescription("A calcular os dados a exportar...");
					// Post-increment reports the count before the entry is added: for 3 documents
					// the values set are 0, 1 and 2.
					getZipDocumentosFacturacaoProcess().setCurrentCount(count++);
						
					zipPackagerUtil.addEntryFromBuffer(documentEntry.getBytes(), documentEntry.getFileName());
										
				}
				
				// The archive is closed before the packager is handed to the process, so
				// getZipPackagerUtil() returns a closed packager.
				zipPackagerUtil.closeZipFile();
				
				getZipDocumentosFacturacaoProcess().setZipPackagerUtil(zipPackagerUtil);
				
				
			}catch (Exception e) {
				e.printStackTrace();
				// The packager is released on failure too; it is never handed out.
				if (zipPackagerUtil != null) {
					try { zipPackagerUtil.closeZipFile(); } catch (Exception ignored) { }
				}
								
				// Marked failed after the cleanup above; the process's packager field keeps
				// whatever value it had before the run.
				getZipDocumentosFacturacaoProcess().setHasFailed(true);				
			}		
			
			// Runs after success and after any caught Exception. Unlike the IRS processes, this
			// one never sets a finish date.
			getZipDocumentosFacturacaoProcess().setHasEnded(true);					
			
		}

	}

}
