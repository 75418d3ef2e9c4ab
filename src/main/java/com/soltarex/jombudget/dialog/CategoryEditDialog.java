/*
 * Adds or updates a category through a dialog with name and description fields and a tappable
 * image. Arguments select the mode. With arguments present the fields are prefilled and Update
 * calls onCategoryUpdated. With no arguments the icon defaults to ic_help and Save calls
 * onCategoryCreated. Tapping the image launches PagerTabImageActivity, and onActivityResult stores
 * the chosen image and color in fields that the positive handler reads at click time.
 * onCreateDialog must run before onStart, which wraps the positive button so that a blank name
 * keeps the dialog open.
 */
package com.soltarex.jombudget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltarex.jombudget.Activity.PagerTabImageActivity;
import com.soltarex.jombudget.R;

/*
    The category edit dialog allows us to add/update categories.
    Includes validation on the name field( required field )
    Opens an image picker for the image field
 */

public class CategoryEditDialog extends DialogFragment {

    private EditText nameEdit;
    private EditText descEdit;
    private TextInputLayout nameLayout;
    private TextInputLayout descLayout;
    private ImageView imageView;

    /**
     * The image id sent on the positive click: the argument image in update mode or ic_help in add
     * mode, replaced by any image picked later.
     */
    private int imageResId;
    /**
     * Row id from KEY_INCOME_ID; used only by the update handler.
     */
    private int categoryId;
    /**
     * From KEY_INCOME_COLOR in update mode. In add mode it stays 0 until the image picker returns
     * a color.
     */
    private int colorId;

    private CategoryEditListener listener;
    /**
     * Keeps the positive handler built in onCreateDialog so that onStart can invoke it after its
     * own check.
     */
    private DialogInterface.OnClickListener positiveListener;
    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        // The dialog's target fragment must implement CategoryEditListener, or this cast throws.
        listener = (CategoryEditListener) getTargetFragment();
    }

    /**
     * Trims before testing. For example, "   " trims to empty, so the msg string is shown as the
     * layout's error and false is returned, while "Food" clears the error and returns true.
     * Callers still send the untrimmed text, so " Food " passes with its spaces.
     */
    private boolean validateName(EditText editName, TextInputLayout layout, int msg) {
        boolean result = true;

        if(editName.getText().toString().trim().isEmpty()){
            layout.setError(getString(msg));
            result = false;
        }else {

            layout.setErrorEnabled(false);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 204 is the request code used when the image view starts PagerTabImageActivity; any other
        // result, or a cancelled pick, leaves the image and color unchanged.
        if(requestCode == 204 && resultCode == Activity.RESULT_OK){
            Bundle params = intent.getExtras();
            // Writing the field makes the next positive click send the picked image instead of the
            // one from the arguments.
            imageResId = params.getInt("KEY_PARAM_IMAGEID");
            imageView.setImageResource(params.getInt("KEY_PARAM_IMAGEID"));
            colorId = params.getInt("KEY_PARAM_IMAGECOLOR");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_categories_income,null);

        nameEdit = (EditText)dialogView.findViewById(R.id.nameTxt);
        descEdit = (EditText)dialogView.findViewById(R.id.descTxt);
        imageView = (ImageView)dialogView.findViewById(R.id.imageTxt);

        nameLayout = (TextInputLayout)dialogView.findViewById(R.id.nameTxtWrap);
        descLayout = (TextInputLayout)dialogView.findViewById(R.id.descTxtWrap);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The soft keyboard is hidden before the picker opens over the dialog.
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Intent intent = new Intent(getActivity(), PagerTabImageActivity.class);
                startActivityForResult(intent, 204);
                // Passing 0, 0 opens the picker with no transition animation.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        Bundle params = getArguments();

        // A non-null bundle means update mode; null means add mode.
        if(params != null){

            String categoryName = params.getString("KEY_INCOME_NAME");
            String categoryDesc = params.getString("KEY_INCOME_DESC");
            // This local shadows the imageResId field and holds only the image from the arguments.
            int imageResId = params.getInt("KEY_INCOME_IMAGE");
            int rowId = params.getInt("KEY_INCOME_ID");
            colorId = params.getInt("KEY_INCOME_COLOR");

            nameEdit.setText(categoryName);
            descEdit.setText(categoryDesc);
            imageView.setImageResource(imageResId);

            // used by event listener
            this.imageResId = imageResId;
            // Stored for the update handler, which runs later, after this method has returned.
            categoryId = rowId;

            builder.setTitle("Update Category");
            builder.setView(dialogView)
                    .setPositiveButton(R.string.update, positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (validateName(nameEdit, nameLayout, R.string.categoryNameError)) {

                                String name = nameEdit.getText().toString();
                                String desc = descEdit.getText().toString();

                                // The CategoryEditDialog.this qualifier is needed because the
                                // local imageResId shadows the field. Without it, the update would
                                // send the original argument image even after a new one was
                                // picked.
                                listener.onCategoryUpdated(name, desc, CategoryEditDialog.this.imageResId, colorId, categoryId);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.cancel();
                        }
                    });
        }else{

            // Default icon for a new category until the picker returns one.
            imageResId = R.drawable.ic_help;

            builder.setTitle("Add Category");
            builder.setView(dialogView)
                    .setPositiveButton(R.string.save, positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if(validateName(nameEdit, nameLayout, R.string.categoryNameError)) {

                                String name = nameEdit.getText().toString();
                                String desc = descEdit.getText().toString();

                                // No local shadows imageResId in this branch, so this reads the
                                // field and picks up any image chosen in the picker.
                                listener.onCategoryCreated(name, desc, imageResId, colorId);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.cancel();
                        }
                    });
        }

        return builder.create();
    }

    /**
     * A dialog button always closes the dialog after its handler, so the positive button is given
     * its own click: an empty name keeps the dialog open with the error shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, and an AlertDialog creates its buttons only
        // once shown, so getButton must come after that call.
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateName(nameEdit, nameLayout, R.string.categoryNameError)) {
                    // The stored handler runs validateName again and then calls the listener;
                    // dismiss is explicit because replacing the click handler stops the button
                    // from closing the dialog.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            }
        });
    }

    public interface CategoryEditListener {
        void onCategoryCreated(String name, String desc, int imageResId, int colorId);
        void onCategoryUpdated(String name, String desc, int imageResId, int colorId, int categoryId);
    }
}
