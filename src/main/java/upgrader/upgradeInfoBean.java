/*
 * Holds the upgrade reply that JsonJavaConverter parses with Gson. No naming policy is set, so the
 * JSON keys must match the field names, such as m_result, exactly.
 */
package upgrader;

import com.google.gson.annotations.Expose;

public class upgradeInfoBean {

	/**
	 * Gson builds this class through its no-argument constructor, so these defaults remain
	 * whenever the JSON leaves a key out.
	 */
	@Expose
	private String m_newestverison = "0.0.0";
	@Expose
	private String m_producttype = "null";
	@Expose
	private String m_downloadurl;
	@Expose
	private String m_result;
	

    public String getnewestverison() 
    {
            return m_newestverison;
    }
    public void setnewestverison(String newestverison) 
    {
    	m_newestverison = newestverison;
    }
    
    public String getproducttype() 
    {
            return m_producttype;
    }
    public void setproducttype(String producttype) 
    {
    	m_producttype = producttype;
    }
    
    public String getdownloadurl() 
    {
            return m_downloadurl;
    }
    public void setdownloadurl(String downloadurl) 
    {
    	m_downloadurl = downloadurl;
    }
    
    public String getresult() 
    {
            return m_result;
    }
    public void setresult(String result) 
    {
    	m_result = result;
    }
}
