package cn.xs8.app.content;

/**
 * Reply bean of sys.version: the newest version and where to download it.
 */
public class AppVersion extends BeanParent {
	private String version;
	private String url;

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
