// Stand-in for the framework's progress of a server process polled by the page.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public class ServerProcessResult implements IJSONResponse {

	private volatile Date startDate, finishDate;

	private volatile boolean hasStarted, hasEnded, hasFailed;

	private volatile int currentCount, totalCount;

	private volatile String currentActionDescription;

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public void setHasStarted(boolean hasStarted) {
		this.hasStarted = hasStarted;
	}

	/** The process's thread ends here: its own Hibernate session (one per thread) is closed with it. */
	public void setHasEnded(boolean hasEnded) {
		this.hasEnded = hasEnded;
		if (hasEnded)
			HibernateUtil.closeSession();
	}

	public void setHasFailed(boolean hasFailed) {
		this.hasFailed = hasFailed;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setCurrentActionDescription(String currentActionDescription) {
		this.currentActionDescription = currentActionDescription;
	}

	/** The progress the page polls (only these fields, not those of a subclass). */
	@Override
	public Object getResponse(IDIFContext context) {
		Map<String, Object> progress = new LinkedHashMap<String, Object>();
		progress.put("startDate", startDate);
		progress.put("finishDate", finishDate);
		progress.put("hasStarted", hasStarted);
		progress.put("hasEnded", hasEnded);
		progress.put("hasFailed", hasFailed);
		progress.put("currentCount", currentCount);
		progress.put("totalCount", totalCount);
		progress.put("currentActionDescription", currentActionDescription);
		return progress;
	}

	public boolean isHasEnded() {
		return hasEnded;
	}
}
