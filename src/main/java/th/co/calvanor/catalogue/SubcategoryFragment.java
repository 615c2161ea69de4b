/*
 * Rows are the "type" of each sub-category. A tap makes the chosen entry the current sub-category
 * in jSubCategory, takes its products array as jarrProductList, records "SUBCAT,<category>" as the
 * parent page, and opens ProductFragment.
 */
package th.co.calvanor.catalogue;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-categories of one category (param2), as CategoryFragment put them in
 * application.jarrSubCategory: index 0 is a blank placeholder, so the list starts at 1.
 */
public class SubcategoryFragment extends ListScreenFragment {

    public static SubcategoryFragment newInstance(String param1, String param2) {
        return withArguments(new SubcategoryFragment(), param1, param2);
    }

    @Override
    Fragment backFragment() {
        return CategoryFragment.newInstance(null, null);
    }

    @Override
    List<String> items() {
        List<String> types = new ArrayList<String>();
        // Starting at 1 means an array holding only the placeholder gives an empty list.
        for (int i = 1; i < application.jarrSubCategory.length(); i++) {
            types.add(application.jarrSubCategory.optJSONObject(i).optString("type"));
        }
        return types;
    }

    @Override
    void onItem(int position) {
        String category = mParam2;
        // Adding 1 undoes the offset in items(), so row 0 ("Inkjet Printer" in the tests) reads
        // entry 1.
        application.jSubCategory = application.jarrSubCategory.optJSONObject(position + 1);
        application.jarrProductList = application.jSubCategory.optJSONArray("products");
        ((MainActivity) getActivity()).updateParentPage("SUBCAT," + category);
        // ProductFragment receives the category title carried in mParam2 and the chosen
        // sub-category's type name.
        show(ProductFragment.newInstance("PRODUCT", category, application.jSubCategory.optString("type")));
    }
}
