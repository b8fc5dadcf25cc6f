/*
 * Shows one fragment chosen at run time: startActivity writes the fragment's class name into the
 * intent, and onCreate rebuilds that class through the fragment manager's factory and adds it to
 * the same container layout MainActivity uses, under holder_menu's items.
 */
package com.fennoro.clasico;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Hosts one fragment, named by class in its start intent, under the app's own options menu.
 */
public class HolderActivity extends FragmentActivity {
    private static final String FRAGMENT_CLASS = "fragment_class";

    /**
     * The fragment is built by the fragment manager's factory, which by default needs a public
     * no-argument constructor, and no arguments bundle is passed to it.
     */
    public static void startActivity(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, HolderActivity.class);
        intent.putExtra(FRAGMENT_CLASS, fragmentClass.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A restored activity already gets its fragment back from the saved state, so adding one
        // here too would put a second one in the container.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT_CLASS));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.holder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
