/*
 * A dialog fragment that shows one landscape's catalog card. of() binds it to the main screen, and
 * open() picks the landscape id and passes it in the arguments. onCreate builds the card item and
 * the view model and keeps a single server-info child fragment. onCreateDialog wires the cover,
 * author and loading events to the views and starts or resumes the cover load. The footer shows
 * progress while loading, its default state once a cover arrives and its error state without one,
 * where retry reloads. The listeners added in onCreateDialog are removed in onDestroyView.
 */
package app.navigation;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import i18n.Translations;
import image.loading.CoverViewModel;
import image.loading.FooterAdapter;
import image.loading.HeaderAdapter;
import image.loading.HeaderViewHolder;
import image.loading.LoadingResult;
import image.loading.RetryViewHolder;
import image.loading.ServerInfoFragment;
import kotlin.Unit;
import landscape.LandscapeChangedEvent;
import rs.lib.mp.event.EventListener;
import state.FooterState;
import ui.ViewUtil;
import yo.app.R;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

import java.util.List;

/**
 * The landscape catalog over the main screen: the card of a landscape, with its cover, its likes and
 * downloads (the header row) and a footer row that shows the cover loading or offers a retry. Next
 * shows the card of the next known landscape; Open previews the landscape on the stage.
 */
public class LandscapeCatalog extends DialogFragment implements HeaderViewHolder.Callback, RetryViewHolder.RetryListener {
    public static final String TAG = "landscapeCatalog";
    private static final String SERVER_INFO_TAG = "serverInfo";
    private final HeaderAdapter header = new HeaderAdapter(this);
    private final FooterAdapter footer = new FooterAdapter();
    /**
     * Set only by of(). A catalog recreated by the system has no host, so the dialog's buttons
     * reach the main screen through the parent fragment instead.
     */
    private GuideHost host;
    private CoverViewModel model;
    private ServerInfoFragment serverInfo;
    private ImageView coverView;
    private TextView authorView;

    /**
     * Only the start of loading is handled here; the end arrives through the cover event.
     */
    private final EventListener<Boolean> loadingListener = loading -> {
        if (loading) {
            footer.setState(FooterState.PROGRESS);
        }
    };
    private final EventListener<LoadingResult> coverListener = this::showCover;
    private final EventListener<String> authorListener = author -> {
        authorView.setText(author);
        // The author line is hidden for a null or empty author.
        ViewUtil.setVisible(authorView, author != null && !author.isEmpty());
    };

    public static LandscapeCatalog of(GuideHost host) {
        LandscapeCatalog catalog = new LandscapeCatalog();
        catalog.host = host;
        return catalog;
    }

    /**
     * Shows the card of landscapeId, else of the landscape on the stage, else of the first known one.
     * Collections are not kept apart here, so collectionId is not used.
     */
    public void open(String collectionId, String landscapeId) {
        if (landscapeId == null) {
            Landscape landscape = host.getStage().getLandscapes().getLandscape();
            List<String> ids = LandscapeInfoCollection.ids();
            // For example, with no landscape on the stage and known ids [a, b], the card shows a.
            // If there are no ids either, the id stays null and nothing opens.
            landscapeId = landscape != null ? landscape.getInfo().getId() : ids.isEmpty() ? null : ids.get(0);
        }
        if (landscapeId == null) {
            return;
        }
        // The id travels in the arguments, so a recreated dialog can rebuild the same card.
        Bundle arguments = new Bundle();
        arguments.putString("landscapeId", landscapeId);
        setArguments(arguments);
        show(host.getChildFragmentManager(), TAG);
    }

    /** The card item: the landscape server knows a landscape by its id. */
    private LandscapeChangedEvent createItem(String landscapeId) {
        // The id fills both fields of the event and also serves as the server id.
        LandscapeChangedEvent item = new LandscapeChangedEvent(landscapeId, landscapeId);
        item.serverId = landscapeId;
        item.source = LandscapeInfo.isNative(landscapeId) ? "native" : null;
        // Only remote landscapes get a cover URL, pointing at their cover.jpg file; others have
        // none.
        item.coverUrl = LandscapeInfo.isRemote(landscapeId) ? PhotoLandscapeView.createFileDownloadUri(landscapeId, "cover.jpg") : null;
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LandscapeChangedEvent item = createItem(requireArguments().getString("landscapeId"));
        // The view model is scoped to this fragment, so it survives recreation and keeps its
        // loading state.
        model = ViewModelProviders.of(this).get(CoverViewModel.class);
        model.setLandscapeItem(item);
        // Reuses the server-info child that the fragment manager kept across recreation, so only
        // one is ever added. commitNow attaches it before the header binds to it.
        serverInfo = (ServerInfoFragment) getChildFragmentManager().findFragmentByTag(SERVER_INFO_TAG);
        if (serverInfo == null) {
            serverInfo = ServerInfoFragment.Companion.create(item);
            getChildFragmentManager().beginTransaction().add(serverInfo, SERVER_INFO_TAG).commitNow();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.landscape_catalog_layout, null);
        coverView = view.findViewById(R.id.cover);
        authorView = view.findViewById(R.id.photo_author);
        RecyclerView headerList = view.findViewById(R.id.header_list);
        headerList.setLayoutManager(new LinearLayoutManager(requireContext()));
        headerList.setAdapter(header);
        RecyclerView footerList = view.findViewById(R.id.footer_list);
        footerList.setLayoutManager(new LinearLayoutManager(requireContext()));
        footer.setListener(this);
        footerList.setAdapter(footer);

        model.getLoadingEvent().add(loadingListener);
        model.getCoverEvent().add(coverListener);
        model.photoAuthorEvent.add(authorListener);
        // The callback returns Unit.INSTANCE because it is a Kotlin function type.
        model.setBitmapCallback((Bitmap bitmap) -> {
            coverView.setImageBitmap(bitmap);
            return Unit.INSTANCE;
        });
        // A kept view model (the screen was recreated) has loaded or is loading already.
        if (model.getLoadingEvent().get()) {
            footer.setState(FooterState.PROGRESS);
        } else if (model.getCoverEvent().get() != null) {
            showCover(model.getCoverEvent().get());
        } else {
            model.loadCover();
        }

        String landscapeId = requireArguments().getString("landscapeId");
        // The title falls back to the raw id when the landscape is not in the known collection.
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(info != null ? info.getManifest().getName() : landscapeId)
                .setView(view)
                .setNeutralButton(Translations.translate("Next"), (dialog, which) -> {
                    List<String> ids = LandscapeInfoCollection.ids();
                    // The next id wraps around the list. For ids [a, b, c] with c shown, (2 + 1) %
                    // 3 = 0, so Next shows a. An id not in the list has index -1 and leads to the
                    // first landscape.
                    of((GuideHost) requireParentFragment()).open(null, ids.get((ids.indexOf(landscapeId) + 1) % ids.size()));
                })
                .setPositiveButton(Translations.translate("Open"), (dialog, which) ->
                        ((GuideHost) requireParentFragment()).getStage().selectLandscape(landscapeId, true))
                .create();
    }

    /**
     * A null result, or one without a bitmap, keeps the current cover and sets the error footer,
     * which offers retry.
     */
    private void showCover(LoadingResult result) {
        Bitmap bitmap = result == null ? null : result.getBitmap();
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap);
        }
        footer.setState(bitmap != null ? FooterState.DEFAULT : FooterState.ERROR);
    }

    @Override
    public void onBindHeader(View view, LandscapeChangedEvent item) {
        // The header row's view is filled by the server-info child fragment.
        serverInfo.bindView(view);
    }

    @Override
    public void onRetry() {
        model.loadCover();
        // The header is rebound alongside the cover reload.
        header.rebind();
    }

    @Override
    public void onDestroyView() {
        model.getLoadingEvent().remove(loadingListener);
        model.getCoverEvent().remove(coverListener);
        model.photoAuthorEvent.remove(authorListener);
        model.release();
        super.onDestroyView();
    }
}
