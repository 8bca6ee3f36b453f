/*
 * Base game state (screen size, status text, scale factors) that saveState and restoreState write
 * to and read from a Bundle under fixed keys.
 */
package ixbevik.solitairespiderhd;

import android.os.Bundle;

public class MGame
{
    public int screenwid = 1280;
    public int screenhei = 720;
    public String status;

    public float scale = 1.0f;
    public float scaley = 1.0f;

    public void startGame(){
    }

    public void saveState(Bundle outState)
    {
        outState.putInt("screenwid",screenwid);
        outState.putInt("screenhei",screenhei);
        outState.putString("status",status);
        outState.putFloat("scale",scale);
        outState.putFloat("scaley",scaley);
    }
    /**
     * Expects a Bundle written by saveState; a missing key yields 0, 0.0 or null.
     */
    public void restoreState(Bundle savedInstanceState)
    {
        screenwid = savedInstanceState.getInt("screenwid");
        screenhei = savedInstanceState.getInt("screenhei");
        status = savedInstanceState.getString("status");
        scale = savedInstanceState.getFloat("scale");
        scaley = savedInstanceState.getFloat("scaley");
    }
}
