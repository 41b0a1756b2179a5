package be.calroto.commons;

import be.calroto.commons.db.Database;
import be.calroto.commons.gui.MainGui;
import be.calroto.commons.gui.PrintPreview;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRJdtCompiler;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

@SuppressWarnings("unchecked")
/**
 * Interprets the passed report (xml jasper style)
 * Can add parameters
 * Can fill it with a ResultSet
 * Can launch a view windows with the print
 */
public class Print {
	protected String modelUrl;
	protected java.sql.ResultSet rs;
	protected Map parameters = new HashMap();
	protected JasperDesign design;
	/** The filled report, null until the report could be filled. */
	protected JasperPrint jasperPrint;
	
	static Logger logger = Logger.getLogger(Print.class.getName());

	/**
	 * @param url String, model String
	 */
	public Print(String url, String model){
		this(url, model, null, null);
	}
	
	/**
	 * @param url String, model String, rs ResultSet
	 */
	public Print(String url, String model, ResultSet rs){
		this(url, model, rs, null);
	}

	/**
	 * @param url String, model String, params HashMap
	 */
	public Print(String url, String model, HashMap params){
		this(url, model, null, params);
	}
	
	/**
	 * @param url String, model String, rs ResultSet, params HashMap
	 */
	public Print(String url, String model, ResultSet rs, HashMap params){
		this.rs = rs;
		// The model path is joined with a slash, so "reports" and "a.jrxml" give
		// "reports/a.jrxml".
		this.modelUrl = url+"/"+model;
		// Params may be null when a shorter constructor is used. The null is passed unchanged to
		// the fill step.
		this.parameters = params;
		// Building a Print immediately compiles, fills and opens the preview. Nothing further
		// needs to be called.
		print();
	}
	
	
	/**
	 * @param design JasperDesign
	 */
	public Print(JasperDesign design){
		this(design, null, null);
	}
	
	/**
	 * @param design JasperDesign, rs ResultSet
	 */
	public Print(JasperDesign design, ResultSet rs){
		this(design, rs, null);
	}

	/**
	 * @param design JasperDesign, params HashMap
	 */
	public Print(JasperDesign design, HashMap params){
		this(design, null, params);
	}
	
	/**
	 * @param design JasperDesign, rs ResultSet, params HashMap
	 */
	public Print(JasperDesign design, ResultSet rs, HashMap params){
		this.rs = rs;
		this.parameters = params;
		this.design = design;
		// The design is set before print(), which uses it instead of loading modelUrl.
		print();
	}
	
	private void print(){
		PropertyConfigurator.configure(ClassLoader.getSystemResource("be/calroto/commons/log4j.properties"));
		try {
			JasperDesign jasperDesign;
			// A design given directly takes precedence. Otherwise the jrxml is loaded from
			// modelUrl, which is still null for design-based constructors.
			if(this.design == null)
				jasperDesign = JRXmlLoader.load(this.modelUrl);
			else
				jasperDesign = this.design;
			//compile the right jrxml
			JasperReport jasperReport = new JRJdtCompiler().compileReport(jasperDesign);
			
			Database database;
			// if database already connected
			if(MainGui.db != null){
				database = MainGui.db;
			}
			else
				database = new Database(true);
			// A connection is obtained even when a ResultSet is supplied, though only the else
			// branch uses it.
			Connection connection = database.getConnection();
			
			// A supplied ResultSet is the data source. Without one, the report runs its own query
			// over the connection.
			if(this.rs!=null){
				//convert the result set
				JRResultSetDataSource jrRS = new JRResultSetDataSource(this.rs);
				jasperPrint = JasperFillManager.fillReport(jasperReport, this.parameters, jrRS);
			}
			else{
				//fill the report from the database connection
				jasperPrint = JasperFillManager.fillReport(jasperReport, this.parameters, connection);
			}
			
			// A database opened here alone is closed once the report is filled.
			if(database != MainGui.db)
				database.disconnect();
			new PrintPreview(jasperPrint);
			
			} catch (JRException e1) {
				// Only JRException is caught here. For design-based prints modelUrl is null in
				// this message.
				logger.error("JRException when try printing : "+this.modelUrl+" : "+e1.getMessage());
				JOptionPane.showMessageDialog(MainGui.desktop, e1.getMessage(), MessagesCommons.getString("window.messages.error"), JOptionPane.ERROR_MESSAGE);
			}
	}

	/**
	 * @return the filled report, or null if printing failed
	 */
	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}

}
