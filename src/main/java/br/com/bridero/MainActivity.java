package br.com.bridero;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatDelegate;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CoreAndroid;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Segue o tema do sistema (claro/escuro).
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The night mode is set before super.onCreate so the first inflated views already use the
        // system theme.
        super.onCreate(savedInstanceState);

        // Intercepta o voltar e encaminha ao WebView
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                fireBackButtonToJs();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Starting in background still goes on to load launchUrl, so the page is ready when the
        // task is brought forward.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // Carrega a página inicial (launchUrl)
        loadUrl(launchUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reaplica o tema ao alternar claro/escuro com o app aberto.
        getDelegate().applyDayNight();
    }

    // Encaminha o voltar à página sem fechar o app
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        fireBackButtonToJs();
    }

    // Dispara o evento "backbutton" do Cordova e chama window.__brideroBack()
    // na página, ambos na thread do view.
    private void fireBackButtonToJs() {
        if (appView == null) return;
        View root = appView.getView();
        if (root == null) return;
        // Posted to the view's message queue so the JS calls run on the UI thread, where the
        // WebView must be used, whatever thread triggered back.
        root.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CordovaPlugin p = appView.getPluginManager().getPlugin("CoreAndroid");
                    if (p instanceof CoreAndroid) {
                        ((CoreAndroid) p).fireJavascriptEvent("backbutton");
                    }
                } catch (Exception e) {}
                // Each step has its own try so a failure firing the Cordova event still lets the
                // page hook run, and vice versa.
                try {
                    View engineView = appView.getEngine().getView();
                    if (engineView instanceof WebView) {
                        ((WebView) engineView).evaluateJavascript("window.__brideroBack&&window.__brideroBack();", null);
                    }
                } catch (Exception e) {}
            }
        });
    }

    // Mensagem "exit": encerra a atividade e remove a tarefa da lista de recentes.
    // Outras mensagens seguem o fluxo normal.
    @Override
    public Object onMessage(String id, Object data) {
        // Only an exact "exit" id closes; null or other ids go to the Cordova default handling.
        if ("exit".equals(id)) {
            finishAndRemoveTask();
            return null;
        }
        return super.onMessage(id, data);
    }
}
