/*
 * Callback that receives a request's reply bean, including error replies.
 */
package cn.xs8.app.network;

import cn.xs8.app.content.BeanParent;

public interface HttpInterfaceListener {
	void onResult(BeanParent parent);
}
