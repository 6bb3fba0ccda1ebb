/*
 * Turns an inflated layout's root view into its generated binding object. A layout resource id is
 * first mapped through a static table to a local number from 1 to 13, and that number picks a
 * switch case which checks the view's tag and builds the matching binding class. The table is
 * filled once in the static initializer and only read afterwards. Layout ids missing from the
 * table give null rather than an error. The multi-view overload, the lookup by tag and the
 * id-to-string conversion never produce a binding or a name.
 */
package com.zaltevex.fawrypay;

import app.payment.LayoutIds;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.AddAnonymousCardBinding;
import bindings.ChooseLocationBinding;
import bindings.CartBinding;
import bindings.HomeBinding;
import bindings.LoginBinding;
import bindings.SettingsBinding;
import bindings.ItemCardPaymentBinding;
import bindings.ItemChooseCourierBinding;
import bindings.ItemChooseDeliveryTypeBinding;
import bindings.ItemChoosePaymentBinding;
import bindings.ItemInstallmentBinding;
import bindings.ItemMobileWalletPaymentBinding;
import bindings.ItemValuPaymentBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local layout numbers start at 1 on purpose, because SparseIntArray.get returns 0 for a
     * missing key, so 0 can only mean "layout not handled here".
     */
    private static final int LAYOUT_ACTIVITYADDANONYMOUSCARD = 1;

    private static final int LAYOUT_ACTIVITYCHOOSELOCATION = 2;

    private static final int LAYOUT_FRAGMENTCART = 3;

    private static final int LAYOUT_FRAGMENTHOME = 4;

    private static final int LAYOUT_FRAGMENTLOGIN = 5;

    private static final int LAYOUT_FRAGMENTSETTINGS = 6;

    private static final int LAYOUT_ITEMCARDPAYMENT = 7;

    private static final int LAYOUT_ITEMCHOOSECOURIER = 8;

    private static final int LAYOUT_ITEMCHOOSEDELIVERYTYPE = 9;

    private static final int LAYOUT_ITEMCHOOSEPAYMENT = 10;

    private static final int LAYOUT_ITEMINSTALEMNT = 11;

    private static final int LAYOUT_ITEMMOBILEWALLETPAYMENT = 12;

    private static final int LAYOUT_ITEMVALUPAYMENT = 13;

    /**
     * Maps each layout resource id to its local number, sized for exactly the thirteen entries put
     * below.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(13);

    static {
        // Each key is a resource id and each value a local number. Adding a layout needs an entry
        // here, a constant and a switch case, or its id falls through to null.
        layoutIds.put(LayoutIds.activity_add_anonymous_card,LAYOUT_ACTIVITYADDANONYMOUSCARD);
        layoutIds.put(LayoutIds.activity_choose_location,LAYOUT_ACTIVITYCHOOSELOCATION);
        layoutIds.put(LayoutIds.fragment_cart,LAYOUT_FRAGMENTCART);
        layoutIds.put(LayoutIds.fragment_home,LAYOUT_FRAGMENTHOME);
        layoutIds.put(LayoutIds.fragment_login,LAYOUT_FRAGMENTLOGIN);
        layoutIds.put(LayoutIds.fragment_settings,LAYOUT_FRAGMENTSETTINGS);
        layoutIds.put(LayoutIds.item_card_payment,LAYOUT_ITEMCARDPAYMENT);
        layoutIds.put(LayoutIds.item_choose_courier,LAYOUT_ITEMCHOOSECOURIER);
        layoutIds.put(LayoutIds.item_choose_delivery_type,LAYOUT_ITEMCHOOSEDELIVERYTYPE);
        layoutIds.put(LayoutIds.item_choose_payment,LAYOUT_ITEMCHOOSEPAYMENT);
        layoutIds.put(LayoutIds.item_installment,LAYOUT_ITEMINSTALEMNT);
        layoutIds.put(LayoutIds.item_mobile_wallet_payment,LAYOUT_ITEMMOBILEWALLETPAYMENT);
        layoutIds.put(LayoutIds.item_valu_payment,LAYOUT_ITEMVALUPAYMENT);
    }

    /**
     * Lists one other mapper, from the library's base adapters package, next to this one.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a single root view, checking that the view's tag matches the layout
     * the caller named before constructing anything.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown ids come back as 0. For example, LayoutIds.fragment_cart gives 3, while an id
        // never put in the table gives 0 and skips straight to the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is only read for known layouts, so a view without a tag is an error only
            // when its layout id is in the table.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case needs an exact string match on the tag, such as "layout/fragment_cart_0"
            // for case 3. A tag that is not that String, including one of another type, throws
            // IllegalArgumentException instead of returning a binding of the wrong class.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYADDANONYMOUSCARD: {
                    if("layout/activity_add_anonymous_card_0".equals(tag)) {
                        return new AddAnonymousCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_add_anonymous_card is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCHOOSELOCATION: {
                    if("layout/activity_choose_location_0".equals(tag)) {
                        return new ChooseLocationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_choose_location is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCART: {
                    if("layout/fragment_cart_0".equals(tag)) {
                        return new CartBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cart is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOME: {
                    if("layout/fragment_home_0".equals(tag)) {
                        return new HomeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTLOGIN: {
                    if("layout/fragment_login_0".equals(tag)) {
                        return new LoginBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSETTINGS: {
                    if("layout/fragment_settings_0".equals(tag)) {
                        return new SettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCARDPAYMENT: {
                    if("layout/item_card_payment_0".equals(tag)) {
                        return new ItemCardPaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_card_payment is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHOOSECOURIER: {
                    if("layout/item_choose_courier_0".equals(tag)) {
                        return new ItemChooseCourierBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_choose_courier is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHOOSEDELIVERYTYPE: {
                    if("layout/item_choose_delivery_type_0".equals(tag)) {
                        return new ItemChooseDeliveryTypeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_choose_delivery_type is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHOOSEPAYMENT: {
                    if("layout/item_choose_payment_0".equals(tag)) {
                        return new ItemChoosePaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_choose_payment is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMINSTALEMNT: {
                    if("layout/item_installment_0".equals(tag)) {
                        return new ItemInstallmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_installment is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMOBILEWALLETPAYMENT: {
                    if("layout/item_mobile_wallet_payment_0".equals(tag)) {
                        return new ItemMobileWalletPaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_mobile_wallet_payment is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMVALUPAYMENT: {
                    if("layout/item_valu_payment_0".equals(tag)) {
                        return new ItemValuPaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_valu_payment is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id was not in the table, since every known case either
        // returns or throws.
        return null;
    }

    /**
     * Handles a layout given as several root views. Null or empty input gives null, and a known
     * layout whose first view has no tag throws. Otherwise it returns null for every input,
     * because no case builds a binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * No layout here is looked up by name, and the layouts bind no variables.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * Returns null for every id, so no local id here has a string name.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
