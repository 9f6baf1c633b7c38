package cn.xs8.app.content;

/**
 * Reply to a volume order; status "SUCC" means the volume is bought.
 */
public class SingleVipVolumeBean extends BeanParent {
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
