/*
 * Maps layout resource ids and root-view tags to binding objects, and numeric binding ids back to
 * their names. getDataBinder picks a binding class by layout id; for item_home_menu, it reads the
 * view's tag to choose between the default variant and the layout-v21 variant. getLayoutId turns a
 * tag string back into a layout id, and convertBrIdToString looks up a name in a static array.
 */
package android.databinding;

import com.mivator.jiujiugk.R;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 14;

  public DataBinderMapper() {
  }

  /**
   * Layout ids not listed here fall through to return null; most listed layouts delegate to their
   * binding class's static bind method.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
    switch(layoutId) {
                case  R.layout.item_activity:return com.mivator.jiujiugk.databinding.ItemActivityBinding.bind(view, bindingComponent)
                    ;
                // item_home_menu has two layout variants, so the tag on the root view decides
                // which implementation is constructed; a null tag throws RuntimeException and an
                // unrecognised tag throws IllegalArgumentException.
                case  R.layout.item_home_menu:{
                    final Object tag = view.getTag();
                    if(tag == null) {
                        throw new java.lang.RuntimeException("view must have a tag");
                    }
                    // Switching on hashCode narrows the match quickly, and equals confirms it,
                    // since different strings can share a hash; a colliding but non-matching tag
                    // breaks out and reaches the throw below.
                    switch(tag.hashCode()) {
                        case  -1131129375: {
                            if (tag.equals("layout-v21/item_home_menu_0")) {
                                return new com.mivator.jiujiugk.databinding.ItemHomeMenuBindingV21Impl(bindingComponent, view);
                            }
                            break;
                        }
                        case  832436681: {
                            if (tag.equals("layout/item_home_menu_0")) {
                                return new com.mivator.jiujiugk.databinding.ItemHomeMenuBindingImpl(bindingComponent, view);
                            }
                            break;
                        }
                    }
                    throw new IllegalArgumentException("The tag for item_home_menu is invalid. Received: " + tag);
                }
                case  R.layout.item_my_expert_studio:return com.mivator.jiujiugk.databinding.ItemMyExpertStudioBinding.bind(view, bindingComponent)
                    ;
                case  R.layout.item_payment_type:return com.mivator.jiujiugk.databinding.ItemPaymentTypeBinding.bind(view, bindingComponent)
                    ;
                case  R.layout.item_professtion_menu:return com.mivator.jiujiugk.databinding.ItemProfesstionMenuBinding.bind(view, bindingComponent)
                    ;
                case  R.layout.item_studio_manager:return com.mivator.jiujiugk.databinding.ItemStudioManagerBinding.bind(view, bindingComponent)
                    ;
    }
    return null;
  }

  ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View[] view, int layoutId) {
    return null;
  }

  /**
   * Returns 0 for a null or unknown tag; 0 is never a valid Android resource id. Both
   * item_home_menu tags resolve to the same layout id.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    // Same hash-then-equals pattern as getDataBinder: each case constant is checked with equals
    // before returning.
    switch(code) {
      case -1756895364: {
        if(tag.equals("layout/item_studio_manager_0")) {
          return R.layout.item_studio_manager;
        }
        break;
      }
      case -1630772560: {
        if(tag.equals("layout/item_my_expert_studio_0")) {
          return R.layout.item_my_expert_studio;
        }
        break;
      }
      case -1131129375: {
        if(tag.equals("layout-v21/item_home_menu_0")) {
          return R.layout.item_home_menu;
        }
        break;
      }
      case 564777622: {
        if(tag.equals("layout/item_professtion_menu_0")) {
          return R.layout.item_professtion_menu;
        }
        break;
      }
      case 832436681: {
        if(tag.equals("layout/item_home_menu_0")) {
          return R.layout.item_home_menu;
        }
        break;
      }
      case 1257757383: {
        if(tag.equals("layout/item_activity_0")) {
          return R.layout.item_activity;
        }
        break;
      }
      case 1351972107: {
        if(tag.equals("layout/item_payment_type_0")) {
          return R.layout.item_payment_type;
        }
        break;
      }
    }
    return 0;
  }

  String convertBrIdToString(int id) {
    // The array holds 17 names, so id -1 or id 17 returns null instead of throwing
    // ArrayIndexOutOfBoundsException; id 0 returns "_all".
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  private static class InnerBrLookup {
    /**
     * Array position is the binding id, so inserting or reordering entries changes which name each
     * id resolves to.
     */
    static String[] sKeys = new String[]{
      "_all"
      ,"activityItem"
      ,"home_menu"
      ,"is_apply"
      ,"itemManager"
      ,"menu_img"
      ,"menu_num"
      ,"menu_size"
      ,"myStudio"
      ,"paymentType"
      ,"payment_money"
      ,"pro_station_part"
      ,"selected"
      ,"state"
      ,"title_name"
      ,"unread_num"
      ,"url"};
  }
}
