package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;

/**
 * Common utilities and web service helper methods for handling HTML resources
 * See note on {@link #addBodyTag(String, boolean)} for proper order of method calls.
 *
 */

public final class HtmlUtil
{

	private static final String scrollableDivClassName = "scrollableDiv";
	/**
	 * Re-fires each scrollable div's onscroll so the arrow visibility matches the current layout.
	 * The trailing "1;" makes the script's completion value 1.
	 */
	public static final String refreshTableScrollingButtonsInjectionScript = "var scrollableDivs = document.getElementsByClassName('" + scrollableDivClassName + "');" +
			"for (var i=0; i<scrollableDivs.length; i++) {" +
				"scrollableDivs[i].onscroll();" +
			"} 1;";
	public static final String IMAGES_FINISHED_LOADING_MESSAGE = "imagesFinishedLoadingMessage";
	private static final String JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME = "imageLoaded";
	/**
	 * Logs IMAGES_FINISHED_LOADING_MESSAGE to the console, so the host has to watch console
	 * messages for it. It fires at once when there are no images, otherwise after every image's
	 * onload. An image that fails to load fires no onload, so the message is then not logged.
	 */
	private static final String JAVASCRIPT_IMAGE_LOADING_INJECTION = "var len = document.images.length, counter = 0;" +
																	"if (len === 0) { " +
																		"console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); " +
																	"}" +
																	"function " + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "() {" +
																		"counter++;" +
																		"if (counter === len) {" +
																			"console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); " +
																		"}" +
																	" }";
	/**
	 * <p>Prepares for displaying in an Android {@link android.webkit.WebView} WebView</p>
	 * <ul>
	 * <li>Wraps the content in a body tag, adjusting it for RTL if requested</li>
	 * <li>Adds a meta tag to help handle multiple screen sizes</li>
	 * <li>Converts tables to horizontally scrolling tables with arrow buttons</li>
	 * <li>Adds a handler that reports when all images have finished loading</li>
	 * </ul>
	 *
	 * @param context the Context object to retrieve string resources
	 * @param html 	The html code to modify.
	 * @param rtl Boolean denoting if the body should be made RTL.
	 *
	 * @return String value of the modified html
	 *
	 */
	public static String prepareHtmlForInlineWebView(Context context, String html, boolean rtl) {
		// Order matters. The RTL replacements must see the raw html, and both later steps insert
		// their scripts before the "</body>" that addBodyTag adds.
		String bodyAddedHtml = addBodyTag(html, rtl);
		String metaTagAddedHtml = addMetaTag(bodyAddedHtml);
		String tablesScrollingHtml = makeTablesScroll(context, metaTagAddedHtml);
		return setUpImageLoadingHandling(tablesScrollingHtml);
	}

	/**
	 * Adds a &lt;meta&gt; tag to the html content
	 *
	 * @param html the html
	 * @return the html with the inserted &lt;meta&gt; tag
	 */
	private static String addMetaTag(String html)
	{
		String metaTagHeader = "<meta name=\"viewport\" content=\"width=device-width\">";
		String metaTagFooter = "</meta>";
		// The meta element wraps the whole document, body included.
		return metaTagHeader + html + metaTagFooter;
	}

	/**
	 * Inserts a &lt;body&gt; tag into the provided HTML
	 *
	 * <strong>NOTE:</strong> when rtl is set, {@link #addBodyTag(String, boolean)} modifies the html to replace instances of 'direction: ltr'.
	 * For this reason, it is important that tests for ltr/rtl html are performed before a call to this method.
	 *
	 * @param html The html to modify
	 * @param rtl Boolean denoting if the body should be made RTL.
	 *
	 * @return The WebView html with a &lt;body&gt;tag.
	 */
	private static String addBodyTag(String html, boolean rtl)
	{
		String metaAndBodyAddedHtml;
		String bodyStart = "<body style=\"margin:0;padding:0;overflow-wrap:break-word\">";
		if (rtl)
		{
			// replaceAll takes regexes, but these patterns have no special characters, so they
			// match literally. Removing left alignment lets the auto and rtl direction take
			// effect.
			html = html
					.replaceAll("direction: ltr", "direction: auto")
					.replaceAll("<span", "<span dir=\"auto\"")
					.replaceAll("text-align: left;", "");
			bodyStart = "<body dir=\"rtl\" style=\"margin:0;padding:0;overflow-wrap:break-word\">";
		}
		metaAndBodyAddedHtml = bodyStart + html + "</body>";

		return metaAndBodyAddedHtml;
	}

	/**
	 * Applies changes to the provided HTML to make tables horizontally scrollable
	 *
	 * @param context the Context object to retrieve string resources
	 * @param html the HTML to modify
	 * @return the modified HTML string
	 */
	private static String makeTablesScroll(Context context, String html)
	{
		// DivScrolled shows each arrow only while there is room to scroll that way. A button press
		// scrolls 40px over 100ms, in 20ms steps. Every image's alt text is set to the localized
		// "could not be retrieved" string.
		final String javaFXScriptFooter =
				"<script>window.onload = PageLoaded;function PageLoaded() {" +
						"var scrollableDivs = document.getElementsByClassName(\"" + scrollableDivClassName + "\"); " +
						"for (var i=0; i<scrollableDivs.length; i++) {" +
						"scrollableDivs[i].onscroll = DivScrolled;" +
						"scrollableDivs[i].onscroll();" +
						"}" +
						"var images = document.getElementsByTagName('img');" +
						"for (var i=0; i<images.length; i++) {" +
						"images[i].alt = '" + context.getString(R.string.wp_core_imagecouldnotberetrieved).replace("\\", "\\\\").replace("'", "\\'") + "';" +
						"}" +
						"}" +
						" " +
						"function DivScrolled() {" +
						"var newScrollLeft = this.scrollLeft, width = this.clientWidth, scrollWidth = this.scrollWidth;" +
						"if (getComputedStyle(this).direction == 'rtl') { newScrollLeft += scrollWidth - width; }" +
						"var amountNotScrolled = scrollWidth - newScrollLeft - width;" +
						"var leftContainerDiv = this.parentElement.getElementsByClassName('leftArrowContainer')[0];" +
						"var rightContainerDiv = this.parentElement.getElementsByClassName('rightArrowContainer')[0];" +
						"var leftButton = this.parentElement.getElementsByClassName('leftArrowButtonClassName')[0];" +
						"var rightButton = this.parentElement.getElementsByClassName('rightArrowButtonClassName')[0];" +
						"if (amountNotScrolled != 0 && newScrollLeft != 0) {" +
						"leftContainerDiv.style.visibility = 'visible';" +
						"rightContainerDiv.style.visibility = 'visible';" +
						"leftButton.disabled = false;" +
						"rightButton.disabled = false;" +
						"}" +
						"else if (amountNotScrolled != 0) {" +
						"leftContainerDiv.style.visibility = 'hidden';" +
						"rightContainerDiv.style.visibility = 'visible';" +
						"leftButton.disabled = true;" +
						"rightButton.disabled = false;" +
						"}" +
						"else if (newScrollLeft != 0) {" +
						"leftContainerDiv.style.visibility = 'visible';" +
						"rightContainerDiv.style.visibility = 'hidden';" +
						"leftButton.disabled = false;" +
						"rightButton.disabled = true;" +
						"}" +
						"else {" +
						"leftContainerDiv.style.visibility = 'hidden';" +
						"rightContainerDiv.style.visibility = 'hidden';" +
						"leftButton.disabled = true;" +
						"rightButton.disabled = true;" +
						"}" +
						"}" +
						"function RightButtonPressed(button) {" +
						"var scrollableDiv = button.parentElement.getElementsByClassName('"+scrollableDivClassName+"')[0];" +
						"scrollTo(scrollableDiv, scrollableDiv.scrollLeft + 40, 100);" +
						"}" +
						"function LeftButtonPressed(button) {" +
						"var scrollableDiv = button.parentElement.getElementsByClassName('"+scrollableDivClassName+"')[0];" +
						"scrollTo(scrollableDiv, scrollableDiv.scrollLeft - 40, 100);" +
						"}" +
						"function scrollTo(element, to, duration) {" +
						"var start = element.scrollLeft," +
						"change = to - start," +
						"currentTime = 0," +
						"increment = 20;" +
						"var animateScroll = function(){" +
						"currentTime += increment;" +
						"var val = Math.easeInOutQuad(currentTime, start, change, duration);" +
						"element.scrollLeft = val;" +
						"if(currentTime < duration) {" +
						"setTimeout(animateScroll, increment);" +
						"}" +
						"};" +
						"animateScroll();" +
						"}" +
						"Math.easeInOutQuad = function (t, b, c, d) {" +
						"t /= d/2;" +
						"if (t < 1) return c/2*t*t + b;" +
						"t--;" +
						"return -c/2 * (t*(t-2) - 1) + b;" +
						"};</script>";
		String scriptStart = "<div class=\"containerDiv\" style=\"position:relative\"><div class=\"" +scrollableDivClassName+
				"\" style=\"overflow-x:scroll;white-space:nowrap\"><table ";
		String tableStart = "<table ";
		String tableEnd = "</table>";
		String scriptEnd = "</table></div>" +
				"<div class=\"leftArrowContainer\" style=\"position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;left:0;width:25px;background-color:rgba(0,0,0,0.3)\">" +
				"<i class=\"leftArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(135deg);border-color:white\"></i></div>" +
				"<button onclick='LeftButtonPressed(this)' class=\"leftArrowButtonClassName\" style=\"position:absolute;top:0;bottom:0;left:0;width:25px;background-color:transparent;border:none;outline:none\"></button>"+
				"<div class=\"rightArrowContainer\" style=\"position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;right:0;width:25px;background-color:rgba(0,0,0,0.3)\">" +
				"<i class=\"rightArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(-45deg);border-color:white\"></i></div>" +
				"<button onclick='RightButtonPressed(this)' class=\"rightArrowButtonClassName\" style=\"position:absolute;top:0;bottom:0;right:0;width:25px;background-color:transparent;border:none;outline:none;\"></button></div>";



		// Only "<table " followed by a space is matched. scriptStart ends in "<table ", so the
		// tag's attributes follow unchanged.
		html = html.replaceAll(tableStart, scriptStart);
		html = html.replaceAll(tableEnd, scriptEnd);
		// Relies on the "</body>" from addBodyTag. This footer assigns window.onload, replacing
		// any onload handler already set on the page.
		html = html.replace("</body>", javaFXScriptFooter + "</body>");

		return html;
	}

	/**
	 * Sets up image loading handling by adding an onload handler to every image and adding the necessary JS for handling images
	 * @param html the html to modify
	 * @return the modified HTML
	 */
	private static String setUpImageLoadingHandling(String html) {
		// Only "<img " with a following space gets the onload hook.
		html = html.replaceAll("<img ", "<img onload=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\" ");
		html = addImageLoadingHandlerScript(html);
		return html;
	}

	private static String addImageLoadingHandlerScript(String html) {
		// The script goes just before "</body>" when present, otherwise at the very end.
		if (html.contains("</body>")) {
			return html.replaceAll("</body>", "<script>" + JAVASCRIPT_IMAGE_LOADING_INJECTION + "</script></body>");
		} else {
			return html + "<script>" + JAVASCRIPT_IMAGE_LOADING_INJECTION + "</script>";
		}
	}
}
