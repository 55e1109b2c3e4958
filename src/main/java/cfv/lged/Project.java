package cfv.lged;

public class Project {
	private String project_name;
	private int project_id;

	// getting project name
	public String getProjectName() {
		return project_name;
	}
	// setting project name
	public void setProjectName(String project_name) {
		this.project_name = project_name;
	}
	// getting project id
	public int getProjectId() {
		return project_id;
	}
	// setting project id
	void setProjectId(int project_id) {
		this.project_id = project_id;
	}
}
