/*
 * Fragment that empties its cache map when its view is destroyed. clearCache does nothing while
 * that map is null.
 */
package com.zaltevex.fawrypay.ui.address_module.add_address;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public final class AddAddressPlusFragment extends Fragment {
    private HashMap cache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public void clearCache(){
        if(this.cache != null){
            this.cache.clear();
        }
    }
}
