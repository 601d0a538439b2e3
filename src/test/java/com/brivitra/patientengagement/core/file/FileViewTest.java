package com.brivitra.patientengagement.core.file;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** B30: a downloaded file opens in FileViewActivity; a PDF shows its pages, other files offer another app. */
@RunWith(RobolectricTestRunner.class)
public class FileViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SignedInApp app;

    /** The viewer draws with the signed-in organization's theme. */
    @Before
    public void signIn() throws Exception {
        LoginTheme theme = new LoginTheme();
        IPEOrganization organization = (IPEOrganization) Proxy.newProxyInstance(IPEOrganization.class.getClassLoader(),
                new Class<?>[]{IPEOrganization.class}, (self, method, args) -> switch (method.getName()) {
                    case "getTheme" -> theme;
                    case "getIdentifier" -> "1001";
                    case "hashCode" -> 1;
                    case "equals" -> self == args[0];
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
        ContextProvider.get().updateUsers(organization, Collections.emptyList());
        app = new SignedInApp();
    }

    @After
    public void signOut() {
        app.close();
    }

    private FileViewActivity open(String name, String content, String mimeType) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        ActivityController<FileViewActivity> controller = Robolectric.buildActivity(FileViewActivity.class,
                FileViewActivity.Companion.makeIntent(context, Uri.fromFile(file), mimeType, true));
        return controller.setup().get();
    }

    @Test
    public void aPdfOpensInThePdfViewerUnderItsName() throws Exception {
        FileViewActivity activity = open("letter.pdf", "%PDF-1.4\n", "application/pdf");
        assertTrue(new ComposeScreen(activity).texts().contains("letter.pdf"));
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertTrue(String.valueOf(viewer), viewer instanceof PdfViewerFragment && viewer.isResumed() && viewer.getView() != null);
    }

    @Test
    public void anotherKindOfFileOffersAnotherApp() throws Exception {
        FileViewActivity activity = open("notes.docx", "notes", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        List<String> texts = new ComposeScreen(activity).texts();
        assertTrue(texts.toString(), texts.contains("This file can't be displayed") && texts.contains("Open in another app"));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
