package com.huawei.dap.blu.common.detector;

// Daemon thread that idles forever in short sleeps
public final class JDIMethodProxy extends Thread {

	public JDIMethodProxy() {
		setName("JDIMethodProxy");
		// As a daemon, this endless loop never keeps the JVM from exiting.
		setDaemon(true);
	}
	
	@Override
	public void run() {
		while (true) {
			Utils.sleep(20);
		}
	}

}
