/*
 * Runnable that makes one static App visible when run; every AppRunner instance shares that App.
 */
package zennoRio;

import GUI.App;

public class AppRunner implements Runnable{
	static App app = new App();
    @Override
    public void run() {
        // Hiển thị giao diện
        app.setVisible(true);
        
    }
    public App getApp() {
    	return app;
    }
    

}
