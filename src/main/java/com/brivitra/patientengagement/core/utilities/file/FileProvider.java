package com.brivitra.patientengagement.core.utilities.file;

/**
 * The library's own file provider, under the authority {@link FileUtil#getMyChartAuthority}, that
 * shares the files of {@link FileUtil.FileType}'s folders with other apps.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
