/*
 * Relays Dropbox transfer progress to the service: each report passes bytes sent and the total
 * straight to computePercent.
 */
package com.quavonex.netmemocommon;

import com.dropbox.client2.ProgressListener;

class NetMemoServiceProgressListener extends ProgressListener {
	
	final NetMemoService service;
	
	NetMemoServiceProgressListener(final NetMemoService service) {
		super();
		this.service = service;
	}

	@Override
	public void onProgress(final long bytes, final long total) {
		service.computePercent(bytes, total);

	}

	@Override
	public long progressInterval() {
		return 500;
	}

}
