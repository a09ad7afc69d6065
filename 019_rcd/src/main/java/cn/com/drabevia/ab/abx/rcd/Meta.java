/*
 * Plain holder for one settings object per kind of back end attached to an ABXRCD; each field
 * stays null until its setter is called.
 */
package cn.com.drabevia.ab.abx.rcd;

public class Meta {

	private DBMeta dbMeta;

	/**
	 * The ESB execute paths read this through rcd.getMeta().getEsbMeta() and call getProtocol on
	 * it without a null check.
	 */
	private ESBMeta esbMeta;
	
	private AfaMeta afaMeta;

    private ServiceMeta serviceMeta;
    
    private CDBMeta cdbMeta;
    
    private CustomEsbMete customEsbMete;
    
	public CustomEsbMete getCustomEsbMete() {
		return customEsbMete;
	}

	public void setCustomEsbMete(CustomEsbMete customEsbMete) {
		this.customEsbMete = customEsbMete;
	}

	public CDBMeta getCdbMeta() {
		return cdbMeta;
	}

	public void setCdbMeta(CDBMeta cdbMeta) {
		this.cdbMeta = cdbMeta;
	}

	public ServiceMeta getServiceMeta() {
		return serviceMeta;
	}

	public void setServiceMeta(ServiceMeta serviceMeta) {
		this.serviceMeta = serviceMeta;
	}

	public DBMeta getDbMeta() {
		return dbMeta;
	}

	public void setDbMeta(DBMeta dbMeta) {
		this.dbMeta = dbMeta;
	}

	public ESBMeta getEsbMeta() {
		return esbMeta;
	}

	public void setEsbMeta(ESBMeta esbMeta) {
		this.esbMeta = esbMeta;
	}

	public AfaMeta getAfaMeta() {
		return afaMeta;
	}

	public void setAfaMeta(AfaMeta afaMeta) {
		this.afaMeta = afaMeta;
	}

}
