/*
 * Drives a screen for writing a community post: an image post (type 1), a shared-link post (type
 * 2), or an edit of an existing post (mode 1). onViewCreated reads the type, mode, group, post and
 * link from the arguments and fills in the image, video or link preview. Each text change or group
 * choice re-runs updateSubmitButton. A title-bar click goes to submitEdit, to uploadImage (whose
 * url callback feeds submitPost), or straight to submitPost with the link url. Request results 2
 * and 3 close the screen through leaveScreen, which clears confirmExit so the back press skips the
 * abort dialog.
 */
package com.belvotia.community.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belvotia.base.BaseFragment;
import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.PermissionRequest;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.base.util.TwoButtonDialog;
import com.belvotia.base.view.ProgressDialog;
import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.PostChangedEvent;
import com.belvotia.community.model.QuoteConvertBean;
import com.belvotia.community.utils.AvatarUploader;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.view.PostQuoteView;
import com.belvotia.community.view.VideoPlayerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Acts as its own TextWatcher so every edit refreshes the submit button, and as the AvatarView
 * that receives the upload's url or failure.
 */
public final class NewPostFragment extends BaseFragment implements TextWatcher, AvatarUploader.AvatarView {
    /**
     * 0 is a plain text post, 1 an image post, 2 a shared link; read from the "type" argument.
     */
    private int postType;
    /**
     * 1 means an existing post is being edited; anything else means a new post.
     */
    private int mode;
    /**
     * Image picked here or shared in through EXTRA_STREAM; null while nothing has been chosen.
     */
    private Uri imageUri;
    private GroupInfo group;
    /**
     * While true, back press asks before discarding; leaveScreen and ConfirmAbortAction clear it
     * first so their onBackPressed call goes through.
     */
    private boolean confirmExit = true;
    /**
     * Parsed from the "link" argument; its url becomes the post's "url" field.
     */
    private QuoteConvertBean quote;
    /**
     * Post being edited, parsed from "extra_post"; submitEdit needs it and its id.
     */
    private PostBean post;
    /**
     * View lookups by id, filled lazily by findViewCached and emptied in onDestroyView.
     */
    private HashMap viewCache;

    @BindView(R.id.title_bar)
    public TitleBar mTitleBar;
    @BindView(R.id.et_content)
    public EditText mContentEditView;

    @BindView(R.id.link_container)
    public PostQuoteView mQuoteView;
    @BindView(R.id.video_player)
    public VideoPlayerView mVideoView;
    @BindView(R.id.iv_edit)
    public View mEditView;
    @BindView(R.id.image_container)
    public View mImageContainer;
    @BindView(R.id.iv_image)
    public ImageView mImageView;

    @BindView(R.id.tv_choose_group)
    public TextView mChooseGroupTextView;

    public static final Companion Companion = new Companion();

    /**
     * If permission is granted the picker opens; if it is denied the screen closes, so a new image
     * post cannot stay open without storage access.
     */
    private final void requestStoragePermission() {
        String[] permissions = Permission.Group.STORAGE;
        new PermissionRequest(this, permissions)
                .onGranted(new OnStorageGrantedAction())
                .onDenied(new OnStorageDeniedAction())
                .start();
    }

    @OnClick(R.id.choose_group_container)
    public final void onChooseGroup() {
        // mode 1: editing an existing post, the group is fixed
        if (mode == 1) return;
        // Request code 1 is the one onFragmentResult checks for the chosen group.
        startForResult(new GroupChooserFragment(), 1);
        ErrorHandler.hideKeyboard(getActivity());
    }

    /**
     * Image posts also need a picked image unless editing, where the existing image stays; link
     * posts need a parsed quote.
     */
    private final void updateSubmitButton() {
        boolean haveContent;
        // Every post type needs a group and non-empty text; the switch adds per-type needs.
        if (group != null && !TextUtils.isEmpty(mContentEditView.getText())) {
            haveContent = true;
        } else {
            haveContent = false;
        }
        switch (postType) {
            case 1:
                // In edit mode the existing image stays, so no new pick is needed.
                mTitleBar.setButtonEnabled(haveContent && (mode == 1 || imageUri != null));
                break;
            case 2:
                mTitleBar.setButtonEnabled(haveContent && quote != null);
                break;
            default:
                // a text post (only ever edited) needs just content and group
                mTitleBar.setButtonEnabled(haveContent);
        }
    }

    /**
     * The group name turns the label to the chosen-group colour; in edit mode a fixed grey then
     * overrides it to show the group cannot change.
     */
    private final void updateGroupText() {
        if (group != null) {
            mChooseGroupTextView.setText(group.getDisplayName());
            mChooseGroupTextView.setTextColor(getResources().getColor(R.color.choose_group_color));
        }
        if (mode == 1) {
            mChooseGroupTextView.setTextColor(Color.parseColor("#ACABB0"));
        }

    }

    @OnClick({R.id.iv_edit, R.id.iv_image})
    public final void modifyImage() {
        if (mode == 1) return;
        requestStoragePermission();
    }

    /**
     * Fits the image to the padded screen width. For a 1000x2000 image and a 1020-pixel usable
     * width, l = 2000 * 1020 / 1000 = 2040, capped at 1.5 times the screen height. If either size
     * is not positive the layout height is left alone; Glide loads in every case.
     */
    private final void showImagePreview() {
        if (imageUri != null) {
            ErrorHandler.ImageScale imageSize = ErrorHandler.getImageScale(imageUri);
            int width = ScreenUtils.getScreenWidth();
            width -= getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal) * 2;
            if (imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
                int l = (int) (imageSize.getHeight() * width * 1.0f / imageSize.getWidth());
                ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                layoutParams.height = Math.min(l, (int) (ScreenUtils.getScreenHeight() * 1.5f));
            }
        }

        Glide.with(this)
                .load(imageUri)
                .into(mImageView);
    }

    /**
     * Single-type image picker with camera capture through the file provider; its result arrives
     * in onActivityResult as request code 4.
     */
    private final void openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.belvotia.community.fileProvider"))
                .countable(true)
                .showSingleMediaType(true)
                .imageEngine(new GlideEngine())
                .forResult(4);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 4: image picker result
        if (requestCode == 4) {
            // A cancel with no image yet closes the screen, since an image post has nothing to
            // show; with an earlier pick the old image is kept.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                if (imageUri == null) leaveScreen();
                return;
            }
            List<Uri> selected = intent.getParcelableArrayListExtra("extra_result_selection");
            if (selected == null || selected.isEmpty()) return;
            // Only the first selected item is used.
            imageUri = selected.get(0);
            showImagePreview();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // postType can only become non-zero when the arguments exist, which the later getString
        // call for links relies on.
        Bundle args = getArguments();
        if (args != null) {
            postType = args.getInt("type", 0);
            mode = args.getInt("mode", 0);
            imageUri = args.getParcelable(Intent.EXTRA_STREAM);
        }
        // A new post without a type has nothing to compose, so the screen closes at once; editing
        // a text post comes without a type.
        if (postType == 0 && mode != 1) {
            leaveScreen();
        }

        // From here on each text change calls onTextChanged and so updateSubmitButton.
        mContentEditView.addTextChangedListener(this);

        // group is still null at this point, so the button starts disabled; setText in edit mode
        // or the user's typing re-checks it once the group is known.
        updateSubmitButton();

        group = GsonUtils.Companion.<GroupInfo>fromJson(args != null ? args.getString("extra_group") : null, GroupInfo.class);
        post = GsonUtils.Companion.<PostBean>fromJson(args != null ? args.getString("extra_post") : null, PostBean.class);
        updateGroupText();

        mTitleBar.setButtonClickListener(new TitleBarClickAction());
        // Explains a tap on the disabled button: empty text is reported first, then a missing
        // group; a missing image or link gets no message.
        mTitleBar.setDisabledButtonClickListener(new TitleBar.DisabledButtonListener() {
            @Override
            public final void onDisabledClick(View view) {
                if (TextUtils.isEmpty(mContentEditView.getText())) {
                    ToastUtils.showToast(R.string.prompt_empty_post);
                } else if (group == null) {
                    ToastUtils.showToast(R.string.prompt_choose_group);
                }
            }
        });

        if (mode == 1) {
            // Setting the text fires the TextWatcher, which re-evaluates the button now that group
            // is set.
            mContentEditView.setText(post != null ? post.getContent() : null);
        }

        // type 1: image post, type 2: shared link
        if (postType == 1) {
            mImageContainer.setVisibility(View.VISIBLE);
            // When editing, the edit icon is hidden and the post's first image is shown from its
            // url; modifyImage also ignores taps in this mode.
            if (mode == 1 && post != null) {
                mEditView.setVisibility(View.GONE);
                Glide.with(this)
                        .load(post.getImageList().get(0).getUrl())
                        .into(mImageView);
            } else if (imageUri != null) {
                showImagePreview();
            } else {
                // A new image post with nothing shared in goes straight to permission and the
                // picker.
                requestStoragePermission();
            }
        } else if (postType == 2) {
            String quoteJson = args.getString("link");
            quote = GsonUtils.Companion.<QuoteConvertBean>fromJson(quoteJson, QuoteConvertBean.class);
            if (quote != null && quote.getHasVideo()) {
                mVideoView.setVisibility(View.VISIBLE);
                int height;
                // Scales the video to the padded width: a 1280 wide, 720 high video gives ratio
                // 0.5625, so a 1020-pixel width yields height 573. Missing sizes fall back to a
                // fixed dimension.
                if (quote.getHeight() > 0 && quote.getWidth() > 0) {
                    float ratio = 1.0f * quote.getHeight() / quote.getWidth();
                    int width = ScreenUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal) * 2;
                    float w = ratio * width;
                    height = (int) w;
                } else {
                    height = getResources().getDimensionPixelOffset(R.dimen.post_video_height);
                }
                mVideoView.getLayoutParams().height = height;
                mVideoView.setPreviewImage(quote.getImage());
                mVideoView.setUp(quote.getVideo(), true, quote.getTitle());
            } else if (quote != null) {
                // A link without video shows its image, title and description in the quote card.
                mQuoteView.setVisibility(View.VISIBLE);
                mQuoteView.showContent(quote.getImage(), quote.getTitle(), quote.getDescription());
            }
        }
    }

    /**
     * Clearing confirmExit before the back press makes onBackPressedSupport pass to super instead
     * of showing the dialog.
     */
    private final void leaveScreen() {
        confirmExit = false;
        getActivity().onBackPressed();
    }

    private void disableConfirmExit() {
        confirmExit = false;
    }

    @Override
    public final boolean onBackPressedSupport() {
        // Returning true consumes the back press; the dialog's confirm runs ConfirmAbortAction.
        if (confirmExit) {
            TwoButtonDialog.setRedYesButton(new TwoButtonDialog(getContext())
                    .setMessage(R.string.confirm_abort_post), R.string.clear, new ConfirmAbortAction())
                    .show();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.new_post_layout, viewGroup, false);
    }

    private void submitEdit() {
        // Requires network, the post and its id; any missing piece returns quietly with no dialog
        // shown.
        if (!ErrorHandler.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_available_network);
            return;
        }
        if (post == null) return;
        String id = post.getId();
        if (id == null) return;
        String text = mContentEditView.getText().toString();
        // request code 3: edit post
        sendRequest(RetrofitClient.createService(CommunityApi.class).editPost(id, text), 3);
        getMProgressDialog().show();
    }

    private void submitPost(String url) {
        // Shown again below once the request is sent, so no early return leaves it blocking.
        getMProgressDialog().dismiss();
        // A null url means the upload or the quote gave nothing to post.
        if (url == null) return;
        if (!ErrorHandler.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_available_network);
            return;
        }
        if (group == null) {
            ToastUtils.showToast(R.string.prompt_choose_group);
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("team_id", group.getId());
        object.addProperty("content", mContentEditView.getText().toString());
        // Image posts send a one-element "images" array, link posts a "url"; any other type sends
        // only team_id and content.
        switch (postType) {
            case 1: {
                JsonArray images = new JsonArray();
                images.add(url);
                object.add("images", images);
                break;
            }
            case 2:
                object.addProperty("url", url);
                break;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());
        // request code 2: new post
        sendRequest(RetrofitClient.createService(CommunityApi.class).addPost(body), 2);
        getMProgressDialog().show();
    }

    /**
     * Uploads the picked image; onSuccess then creates the post with the returned url.
     */
    private void uploadImage() {
        // Reads the picked image through the content resolver and hands the stream to the
        // uploader; a FileNotFoundException propagates unchanged through rethrow.
        if (imageUri == null) return;
        AvatarUploader uploader;
        uploader = new AvatarUploader(this);
        InputStream ins;
        try {
            ins = KeyValueStore.getContext().getContentResolver().openInputStream(imageUri);
            // The upload reports back through onSuccess(String) or onFailure, which continue or
            // dismiss the dialog.
            uploader.uploadImage(ins);
            getMProgressDialog().show();
        } catch (FileNotFoundException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final void onSuccess(String url) {
        // Upload finished: the returned url becomes the post's image.
        submitPost(url);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops cached views that belong to the destroyed view hierarchy.
        clearViewCache();
    }

    @Override
    public final void onSupportInvisible() {
        super.onSupportInvisible();
        // Stops any link video playing when the screen is no longer visible.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public final boolean onError(int requestCode, BaseHttpBody<Object> body, Throwable error, Map<String, ? extends Object> extras) {
        // Any failed request closes the progress dialog before the base class handles the error.
        ProgressDialog progressDialog = getMProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        return super.onError(requestCode, body, error, extras);
    }

    @Override
    public final void onSuccess(int requestCode, Object object, Map<String, ? extends Object> extras) {
        super.onSuccess(requestCode, object, extras);
        // Code 2 (new post) just closes; code 3 (edit) also copies the new text into the post and
        // broadcasts a PostChangedEvent so other screens can update; other codes do nothing here.
        if (requestCode != 2) {
            if (requestCode == 3) {
                if (post != null) {
                    post.setContent(mContentEditView.getText().toString());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PostChangedEvent(post));
                }
                ProgressDialog progressDialog = getMProgressDialog();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                leaveScreen();
            }
        } else {
            ProgressDialog progressDialog = getMProgressDialog();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            leaveScreen();
        }
    }

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // request code 1: group chooser
        if (resultCode == -1 && data != null && requestCode == 1) {
            GsonUtils.Companion companion = GsonUtils.Companion;
            String json = data.getString("data");
            GroupInfo groupInfo = companion.<GroupInfo>fromJson(json, GroupInfo.class);
            if (groupInfo != null) {
                group = groupInfo;
                updateGroupText();
            }
            updateSubmitButton();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the submit button in step with every keystroke.
        updateSubmitButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void onFailure() {
        // Upload failed: only the dialog is closed, with no message and no retry.
        ProgressDialog dialog = getMProgressDialog();
        if (dialog != null) {
           dialog.dismiss();
        }
    }

    @Override
    public final View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = null;
        if (viewCache.get(id) == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        view = (View) viewCache.get(id);
        return view;
    }

    @Override
    public final void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Edit mode always goes to submitEdit whatever the type; a new image post uploads first; a new
     * link post submits its url at once. A new text post does nothing, since onViewCreated closes
     * that screen.
     */
    class TitleBarClickAction extends Lambda implements Function0 {
        TitleBarClickAction() {
            super(0);
        }

        @Override
        public final Object invoke() {
            if (mode == 1) submitEdit();
            else if (postType == 1) {
                uploadImage();
            } else if (postType == 2) {
                // submitPost dismisses this dialog first and shows it again only after sending, so
                // its early returns leave nothing on screen.
                getMProgressDialog().show();
                QuoteConvertBean bean = quote;
                submitPost(bean != null ? bean.getUrl() : null);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Runs when the user confirms discarding: clears the flag, then repeats the back press so it
     * now closes the screen.
     */
    class ConfirmAbortAction extends Lambda implements Function0 {
        ConfirmAbortAction() {
            super(0);
        }

        @Override
        public final Object invoke() {
            disableConfirmExit();
            getActivity().onBackPressed();
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Asks for storage permission first and launches only if it is granted, always as a new
         * image post, with the group passed as JSON when one is given.
         */
        public static void start(Context context, GroupInfo group) {
            final GroupInfo groupInfo = group;
            new PermissionRequest(context, Permission.Group.STORAGE).onGranted(new Function1() {
                @Override
                public Object invoke(Object granted) {
                    Bundle args = new Bundle();
                    args.putInt("type", 1);
                    if (groupInfo != null) {
                        GsonUtils.Companion companion = GsonUtils.Companion;
                        String string = companion.<GroupInfo>toJson(groupInfo);
                        args.putString("extra_group", string);
                    }
                    FragmentLauncher.launchFragment(context, NewPostFragment.class, args, 2);
                    return Unit.INSTANCE;
                }
            }).start();
        }
    }

    class OnStorageGrantedAction extends Lambda implements Function1 {
        OnStorageGrantedAction() {
            super(1);
        }

        @Override
        public final Object invoke(Object granted) {
            // Permission granted: open the picker straight away.
            openImagePicker();
            return Unit.INSTANCE;
        }
    }

    class OnStorageDeniedAction extends Lambda implements Function1 {
        OnStorageDeniedAction() {
            super(1);
        }

        @Override
        public final Object invoke(Object denied) {
            // Without storage access no image can be picked, so the screen closes.
            leaveScreen();
            return Unit.INSTANCE;
        }
    }
}
