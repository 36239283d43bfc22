/*
 * Runnable that makes one static FaceTesst visible when run; every AppRunner2 instance shares it.
 */
package zennoRio;

import GUI.FaceTesst;

public class AppRunner2 implements Runnable{
	
	static FaceTesst app = new FaceTesst();
    @Override

    public void run() {
        // Hiển thị giao diện
        app.setVisible(true);
    }
    public FaceTesst getApp() {
    	return app;
    }
}
