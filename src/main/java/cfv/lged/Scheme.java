package cfv.lged;

public class Scheme {
	private String scheme_name;
	private int scheme_id;
	private int project_id;


	// getting scheme name
	public String getSchemeName() {
		return scheme_name;
	}

	// setting scheme name
	public void setSchemeName(String schemeName) {
		this.scheme_name = schemeName;
	}

	// getting scheme id
	public int getSchemeId() {
		return scheme_id;
	}

	// setting scheme id
	void setSchemeId(int scheme_id) {
		this.scheme_id = scheme_id;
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
