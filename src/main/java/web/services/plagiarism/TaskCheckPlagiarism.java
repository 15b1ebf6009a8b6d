/*
 * Adapts a Plagiarism run to Callable: call() runs the check, exports the public report, and
 * returns the fixed string "Done".
 */
package web.services.plagiarism;

import java.util.concurrent.Callable;

public class TaskCheckPlagiarism implements Callable<String> {
	Plagiarism plagiarism;
	public TaskCheckPlagiarism(Plagiarism plagiarism) {
		super();
		this.plagiarism = plagiarism;
		
	}

	

	@Override
	public String call() throws Exception {
		plagiarism.run();
		plagiarism.exportReportPublic();
		return "Done";
	}
	
}
