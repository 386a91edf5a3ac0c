/*
 * Edits a new or existing favorite: an address picked through a station search, a name, and an
 * image that is either a preset radio choice or an own photo from gallery or camera. buildView
 * wires the form and showScreen renders the own-photo preview. Saving goes through saveFavorite,
 * which renames and registers the chosen location, then either stores the favorite directly or
 * asks through showDeleteDialog whether to alter or delete the route entry. The dialog listeners
 * work on the package-private fields favorite, location, originalLocation, favoriteName and
 * returnScreen, and completed paths return by pushing returnScreen.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafRadioGroupTable;
import de.talnolor.framework.HafTextView;

public class FavoriteEditScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener,
        StationListener, FeedbackListener
{
    public static final ActionItem CMD_BACK_COMMAND = new ActionItem(
            TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);

    private View mContentView;
    private RadioButton mOwnImage;
    private HafRadioGroupTable mImageChooser;
    private ListChoiceDialog mImageOptionDialog;

    /**
     * Null while creating a new favorite; only the editing constructor sets it, and most branches
     * use it to tell new from existing.
     */
    Favorite favorite = null;
    LocationItem location = null;
    /**
     * Holds a LocationItem with the location's name from before saveFavorite renamed it; the step
     * that finishes the save removes it from StationRegistry and resets it to null.
     */
    LocationItem originalLocation = null;
    String favoriteName = null;
    BaseScreenFragment returnScreen = null;
    /**
     * Raw bytes of a photo delivered to onPictureSelected; they are stored with the favorite only
     * while the own-image radio is checked.
     */
    private byte[] mProfileImage;

    @Override
    public boolean isAnimated() {
        return false;
    }

    public FavoriteEditScreen(TalnolorContext appContext, BaseScreenFragment ret) {
        super(appContext);
        addMenuItem(CMD_BACK_COMMAND);
        setMenuListener(this);
        returnScreen = ret;
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_fav_edit_caption);
    }

    /**
     * fav must not be null, since its title is read at once; the location is rebuilt from that
     * title and the stored location string.
     */
    public FavoriteEditScreen(TalnolorContext appContext, Favorite fav, BaseScreenFragment ret) {
        this(appContext, ret);
        favorite = fav;
        favoriteName = favorite.getTitle();
        location = LocationItem.parse(favoriteName, favorite.getLocationString());
    }

    private void buildView() {
        final LayoutInflater inflater = talnolorContext.getApp().getLayoutInflater();

        // Inflated without a parent; every later findViewById goes through this view, so
        // updateSaveButtonState and the click handlers depend on prepareContent having run.
        mContentView = inflater.inflate(R.layout.haf_newfav_screen, null);

        final HafTextView hafLocation = (HafTextView) mContentView.findViewById(R.id.fav_adresse);
        if (location != null) {
            hafLocation.setText(location.getAddress());
        }
        hafLocation.setOnClickListener(this);

        if (favoriteName != null) ((HafEditText) mContentView.findViewById(R.id.fav_shortname)).setText(favoriteName);
        mOwnImage = (RadioButton) mContentView.findViewById(R.id.fav_image_own);
        mImageChooser = (HafRadioGroupTable) mContentView.findViewById(R.id.fav_image_selector);

        // For an existing favorite, the image selector starts on the radio id stored with it.
        if (favorite != null) {
            mImageChooser.check(favorite.getImageViewId());
        }

        ((HafEditText) mContentView.findViewById(R.id.fav_shortname)).addTextChangedListener(new FavoriteNameWatcher(this));

        mContentView.findViewById(R.id.fav_loadfoto).setOnClickListener(this);

        mContentView.findViewById(R.id.newfav_save_button).setOnClickListener(this);

        mContentView.findViewById(R.id.newfav_abort_button).setOnClickListener(this);

        mContentView.findViewById(R.id.newfav_delete_button).setOnClickListener(this);

        // Run once after prefilling, because the name watcher was attached after setText and did
        // not fire for the initial name.
        updateSaveButtonState();
    }

    /**
     * Save is enabled only with a chosen location and a name that is not blank after trimming; a
     * name of three spaces keeps it disabled.
     */
    final void updateSaveButtonState() {
        if (location == null || ((HafEditText) mContentView.findViewById(R.id.fav_shortname)).getText().toString()
                .trim().isEmpty()) {
            mContentView.findViewById(R.id.newfav_save_button).setEnabled(false);
        } else {
            mContentView.findViewById(R.id.newfav_save_button).setEnabled(true);
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // The own-image radio must have a left compound drawable; its bounds size the circular
        // preview.
        Rect rect = mOwnImage.getCompoundDrawables()[0].getBounds();

        BitmapDrawable drawable = null;
        // An existing own-image favorite with no newly picked photo gets the drawable Favorite
        // builds from its title. A picked photo takes precedence and is cropped to a circle.
        // Otherwise the default drawable stays.
        if (favorite != null && favorite.getImageViewId() == R.id.fav_image_own && mProfileImage == null) {
            drawable = Favorite.drawableForTitle(favorite.getTitle(), 0);
        } else if (mProfileImage != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(mProfileImage, 0, mProfileImage.length);

            // Darstellung im Kreis
            bitmap = TalnolorUtils.cropCircle(rect, bitmap);

            drawable = new BitmapDrawable(getResources(), bitmap);
        }

        if (drawable != null) {
            drawable.setBounds(rect);
            mOwnImage.setCompoundDrawables(drawable, null, null, null);
        }

        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_FavoritBearbeiten", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    @Override
    public void onLeave() {
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public void prepareContent() {
        buildView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_adresse) {
            // This screen is handed to the station search as listener, and the picked station
            // arrives in onStationChosen.
            talnolorContext
                    .getApp()
                    .pushPageOnCurrentStack(
                            new StationSearchScreen(talnolorContext, "", this, this, 1000, null, null, false),
                            null,
                            7);
            trackScreen("QIXXIT_DE_DE_AD_SideDrawer_FavoritAdresseingabe", "QIXXIT_DE_DE_AD_SideDrawer");
        } else if (v.getId() == R.id.fav_loadfoto) {
            // Offers album and camera as items 0 and 1; with this screen as menu listener, the
            // choice comes back through onAction.
            mImageOptionDialog = new ListChoiceDialog(talnolorContext, talnolorContext.getContext().getResources()
                    .getString(R.string.haf_profile_own_picture), 3, true);

            mImageOptionDialog.addMenuItem(ResponsePage.backCommand);
            mImageOptionDialog.addItem(talnolorContext.getContext().getResources()
                    .getString(R.string.haf_profile_select_from_album), null);
            mImageOptionDialog.addItem(talnolorContext.getContext().getResources()
                    .getString(R.string.haf_profile_select_camera), null);

            mImageOptionDialog.setMenuListener(this);
            talnolorContext.getApp().pushDialog(mImageOptionDialog);
            trackScreen("QIXXIT_DE_DE_AD_SideDrawer_FavoritFotoFestlegen", "QIXXIT_DE_DE_AD_SideDrawer");
        } else if (v.getId() == R.id.newfav_save_button) {
            // The name is used as typed, untrimmed; the trim in updateSaveButtonState only gates
            // the button.
            favoriteName = ((HafEditText) mContentView.findViewById(R.id.fav_shortname)).getText().toString();
            // Only a new favorite whose title already exists needs confirmation: yes runs
            // saveFavorite through SaveFavoriteListener, and abort just closes the dialog.
            if (favorite == null && Favorite.findByTitle(favoriteName) != null) {
                // override favorite?
                final AlertDialog.Builder builder = new AlertDialog.Builder(talnolorContext.getContext());
                builder.setMessage(getResources().getString(R.string.haf_savefav_warning))
                        .setTitle(getResources().getString(R.string.haf_warning_title));
                builder.setPositiveButton(getResources().getString(R.string.haf_button_yes), new SaveFavoriteListener(
                        this));
                builder.setNegativeButton(getResources().getString(R.string.haf_button_abort),
                        new DismissDialogListener(this));
                final AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                saveFavorite();
            }

        } else if (v.getId() == R.id.newfav_delete_button) {
            // A favorite the profile contains goes through the dialog in whole-route mode.
            // Otherwise deleteFavorite runs, which does nothing for a new favorite, and the screen
            // returns.
            if (favorite != null && CloudAccount.getCurrentProfile().containsFavorite(favorite)) {
                showDeleteDialog(true);
            } else {
                deleteFavorite();
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
            }
        } else if (v.getId() == R.id.newfav_abort_button) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
        }
    }

    /**
     * Needs a non-null location, which the enabled save button guarantees. The old name is kept in
     * originalLocation before location is renamed to favoriteName and saved to StationRegistry.
     * The dialog appears when the profile holds the edited favorite and its title or location
     * string changed, or when a new name matches a favorite the profile holds. Otherwise the
     * favorite is stored and the screen returns.
     */
    final void saveFavorite() {
        originalLocation = new LocationItem(location.getName());
        location.setName(favoriteName);
        FavoritesPage.addFavoriteStation(talnolorContext, location);
        StationRegistry.saveStation(talnolorContext, location);
        if (favorite != null) {
            if (!CloudAccount.getCurrentProfile().containsFavorite(favorite)
                    || (favorite.getTitle().equals(favoriteName) && favorite.getLocationString().equals(
                            location.serialize()))) {
                storeFavorite(false);
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
            } else {
                showDeleteDialog(false);
            }
        } else {
            if (Favorite.findByTitle(favoriteName) != null
                    && CloudAccount.getCurrentProfile().containsFavorite(Favorite.findByTitle(favoriteName))) {
                showDeleteDialog(false);
            } else {
                storeFavorite(true);
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
            }
        }
    }

    /**
     * Removes the station kept under the old name first. A new favorite is added to the current
     * profile with the photo bytes or the checked preset id. An existing one first loses its
     * quick-access entry under the old title, which must precede setTitle, then gets the new
     * location, title and image and is saved. In both cases the new name is added to quick access
     * last.
     */
    void storeFavorite(boolean isNew) {
        if (originalLocation != null) {
            StationRegistry.removeStation(talnolorContext, originalLocation);
            originalLocation = null;
        }

        if (isNew) {
            final UserProfile profile = CloudAccount.getCurrentProfile();
            if (mProfileImage != null && mOwnImage.isChecked()) {
                profile.addFavorite(favoriteName, location.serialize(), mProfileImage);
            } else {
                profile.addFavorite(favoriteName, location.serialize(), mImageChooser.getCheckedId());
            }
        } else {
            // remove favorite from quickaccess config

            FavoritesPage.removeFavoriteStation(talnolorContext, new LocationItem(favorite.getTitle()));
            favorite.setLocationString(location.serialize());
            favorite.setTitle(favoriteName);

            if (mProfileImage != null && mOwnImage.isChecked()) {
                favorite.setImage(mProfileImage);
            } else {
                favorite.setImageResource(mImageChooser.getCheckedId());
            }

            favorite.save();
        }
        // finally, add potentially new location to quickaccess favorites
        FavoritesPage.addFavoriteStation(talnolorContext, new LocationItem(favoriteName));

    }

    /**
     * Acts only on an existing favorite: deletes it and removes both the current and the original
     * station from StationRegistry.
     */
    final void deleteFavorite() {
        if (favorite != null) {
            favorite.delete();
            StationRegistry.removeStation(talnolorContext, location);
            if (originalLocation != null) {
                StationRegistry.removeStation(talnolorContext, originalLocation);
                originalLocation = null;
            }
        }
    }

    /**
     * wholeRoute tells both action listeners which path to take; the neutral button only
     * dismisses.
     */
    private void showDeleteDialog(boolean wholeRoute) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(talnolorContext.getContext());
        builder.setMessage(R.string.haf_fav_delete_msg).setTitle(R.string.haf_warning_title);
        builder.setPositiveButton(R.string.haf_fav_alter_route, new AlterRouteListener(this, wholeRoute));
        builder.setNegativeButton(R.string.haf_fav_delete_route, new DeleteFavoriteListener(this, wholeRoute));
        builder.setNeutralButton(R.string.haf_button_abort, new AbortDialogListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        // The image option dialog reports through the NO_SELECTION action. Its selected index
        // picks gallery (0) or camera (1), and this screen is pushed again in either case.
        if (action == CMD_BACK_COMMAND) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
        } else if (action == ListChoiceDialog.NO_SELECTION) {
            // show gallery
            if (mImageOptionDialog.getSelectedIndex() == 0) {
                final GalleryImagePicker galleryImageWorker = new GalleryImagePicker(talnolorContext, this);
                galleryImageWorker.openGallery();
            }

            if (mImageOptionDialog.getSelectedIndex() == 1) {
                final PhotoCaptureHandler photoCaptureHandler = new PhotoCaptureHandler(talnolorContext, this);
                photoCaptureHandler.launchCamera();
            }

            talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
        }
    }

    @Override
    public void onStationChosen(LocationItem location, int deflocalitem) {
        // The picked location's address is overwritten with its name, which the address field then
        // shows as well.
        this.location = location;
        this.location.setAddress(location.getName());
        ((TextView) mContentView.findViewById(R.id.fav_adresse)).setText(location.getName());
        talnolorContext.getApp().pushPageOnCurrentStack(this, null, 12);
    }

    @Override
    public void onPictureSelected(String encodedImage, String fileUrl) {
        // The decoded bytes are kept for storeFavorite and showScreen. The preview is cropped to a
        // copy of the radio's drawable bounds, and checking the radio makes storeFavorite use the
        // photo.
        mProfileImage = StringUtils.decodeBase64(encodedImage);

        Bitmap bitmap = BitmapFactory.decodeByteArray(mProfileImage, 0, mProfileImage.length);
        Rect drawableBounds = mOwnImage.getCompoundDrawables()[0].copyBounds();

        bitmap = TalnolorUtils.cropCircle(drawableBounds, bitmap);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(drawableBounds);
        mOwnImage.setCompoundDrawables(drawable, null, null, null);
        mOwnImage.setChecked(true);
    }

    @Override
    public void onPictureError() {
    }
}
