package pt.bratevex.dif.reporting.engine;

import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;

public class ReportAreaResult{
	
	private ReportInstanceArea area;
	
	private String areaContent;
	
	private String language;
	
	private String template;
	
	private String title;
	
	public ReportAreaResult(ReportInstanceArea area, String language){
		
		this.area = area;
		this.language = language;
		
	}
	
	/**
	 * @return the area
	 */
	public ReportInstanceArea getArea() {
		return area;
	}

	/**
	 * @return the areaContent
	 */
	public String getAreaContent() {
		return areaContent;
	}
	
	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the template
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param areaContent the areaContent to set
	 */
	public void setAreaContent(String areaContent) {
		this.areaContent = areaContent;
	}

	/**
	 * @param template the template to set
	 */
	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
}
