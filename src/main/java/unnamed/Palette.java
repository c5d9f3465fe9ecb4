package unnamed;

// Colours of the current skin. Five skins: blue, orange, green, pink and black (night).
public final class Palette {
   public static final int themeCount = 5;
   // per skin: dark, main, light, pale tone of the skin colour
   private static final int[][] SKINS = {
      { 0x1B4F8F, 0x3D7FD2, 0x9DC4EF, 0xE5EFFA },
      { 0xA84A00, 0xF0801E, 0xF8C08C, 0xFDF0E3 },
      { 0x2D6E1E, 0x55A63C, 0xAAD89A, 0xEDF7E8 },
      { 0xA32C62, 0xE0609C, 0xF3B4D0, 0xFCEEF4 },
      { 0x000000, 0x3A3A3A, 0x707070, 0x262626 } };

   // greyTabIcons: the tabs not selected show their icon in grey (not at night)
   public boolean nightMode, greyTabIcons;
   public int background, backgroundColor, bodyColor, foreground, text, textColor, titleColor, lineColor,
         accentColor, separatorColor, separatorDark, separatorLight, highlightColor, highlightText, activeText,
         selectedActiveText, selectedHighlightText, selectedText, selectedTextColor, selectedForeground,
         selectedItemTextColor, itemTextColor, itemSubTextColor, selectionColor, selectedTop, selectedBottom,
         headerColor, headerBackground, headerFillColor, headerGradientTop, headerGradientBottom, headerLineColor,
         headerTextColor, bottomTextColor, barLineColor, barGradientTop, barGradientBottom, barFillColor,
         gradientLeft, gradientMid, gradientRight, stripGradientTop, stripGradientBottom, chatGradientTop,
         chatGradientMid, chatGradientBottom, boxGradientTop, boxGradientBottom, boxShadowColor, boxBorderColor,
         frameOuterColor, frameInnerColor, arrowColor, arrowDark, arrowLight, arrowFill, arrowGradientTop,
         arrowGradientBottom, arrowInnerBorder, arrowOuterBorder, checkboxFill, checkboxCheckedFill, checkboxBorder,
         checkboxHighlight, checkboxMark, checkboxText, checkboxCheckedText, fieldFill, fieldBorder, fieldHighlight,
         fieldText, fieldFocusFill, fieldFocusBorder, fieldFocusHighlight, fieldFocusText, buttonOuterTopColor,
         buttonOuterBottomColor, buttonInnerTopColor, buttonInnerBottomColor, buttonBorderColor, buttonTextColor,
         searchBarTopColor, searchBarBottomColor, searchBarLineColor, searchBarShadowColor, noticeBarColor,
         noticeBarLineColor, noticeBarShadowColor, noticeTextColor, noticeFocusTextColor, listBgColor,
         listBorderColor, listTextColor, listSelectedBg, listSelectedText, menuBgColor, menuBorderColor,
         menuTextColor, menuSelectedBg, menuSelectedBorder, menuSelectedText, menuShadowColor, scrollLineColor,
         scrollThumbColor, scrollThumbBorder, scrollTrackColor, scrollBarBgColor, scrollBarEdgeColor,
         scrollBarThumbColor, scrollBarGripColor, tickerBgColor, tickerTextColor, tickerBackground, tickerBorder,
         tickerText, tickerHighlight, tickerHighlightText, panelTopColor, panelBottomColor, panelInnerBorder,
         panelOuterBorder, panelTextColor, bubbleFillColor, bubbleBorderColor, bubbleTextColor, iconFgColor,
         iconBgColor, statusBarColor, statusArrowColor, pageBackgroundColor, pageTextColor, pageLinkColor,
         pageFocusLinkColor, pageSelectionColor, pageSelectedTextColor, pageBorderColor, pageTitleColor;

   public Palette() {
      select(0);
   }

   public void select(int skin) {
      int[] s = SKINS[skin];
      int dark = s[0], main = s[1], light = s[2], pale = s[3];
      nightMode = skin == 4;
      greyTabIcons = !nightMode;
      int bg = nightMode ? 0x000000 : 0xFFFFFF;
      int fg = nightMode ? 0xE0E0E0 : 0x000000;
      int grey = nightMode ? 0x909090 : 0x707070;
      int white = 0xFFFFFF;
      background = backgroundColor = bodyColor = listBgColor = menuBgColor = fieldFill = checkboxFill = pageBackgroundColor = bg;
      foreground = text = textColor = itemTextColor = listTextColor = menuTextColor = fieldText = checkboxText = fg;
      noticeTextColor = pageTextColor = panelTextColor = bubbleTextColor = iconFgColor = buttonTextColor = fg;
      fieldFocusText = checkboxCheckedText = fg;
      itemSubTextColor = separatorLight = grey;
      highlightColor = selectionColor = listSelectedBg = menuSelectedBg = pageSelectionColor = checkboxCheckedFill = main;
      selectedText = selectedTextColor = selectedForeground = selectedItemTextColor = listSelectedText = white;
      menuSelectedText = white;
      selectedActiveText = selectedHighlightText = pageSelectedTextColor = headerTextColor = white;
      bottomTextColor = titleColor = tickerHighlightText = checkboxMark = white;
      activeText = highlightText = pageLinkColor = accentColor = nightMode ? light : main;
      pageFocusLinkColor = nightMode ? white : dark;
      pageTitleColor = noticeFocusTextColor = nightMode ? light : dark;
      lineColor = arrowColor = arrowDark = statusArrowColor = dark;
      arrowLight = arrowFill = light;
      separatorColor = separatorDark = listBorderColor = menuBorderColor = fieldBorder = checkboxBorder = pageBorderColor = light;
      boxBorderColor = menuSelectedBorder = frameOuterColor = fieldFocusBorder = arrowOuterBorder = buttonBorderColor = dark;
      frameInnerColor = fieldHighlight = checkboxHighlight = arrowInnerBorder = pale;
      menuShadowColor = boxShadowColor = searchBarShadowColor = noticeBarShadowColor = Drawing.mix(dark, 0, 1, 2);
      headerColor = headerBackground = headerLineColor = barLineColor = statusBarColor = iconBgColor = dark;
      headerGradientTop = barGradientTop = stripGradientTop = selectedTop = boxGradientTop = arrowGradientTop = light;
      headerGradientBottom = barGradientBottom = stripGradientBottom = selectedBottom = boxGradientBottom = main;
      arrowGradientBottom = buttonOuterBottomColor = main;
      headerFillColor = barFillColor = tickerBgColor = tickerBackground = noticeBarColor = main;
      tickerTextColor = tickerText = white;
      tickerBorder = tickerHighlight = noticeBarLineColor = searchBarLineColor = dark;
      gradientLeft = gradientRight = main;
      gradientMid = chatGradientMid = light;
      chatGradientTop = chatGradientBottom = main;
      buttonOuterTopColor = buttonInnerBottomColor = light;
      buttonInnerTopColor = fieldFocusFill = bubbleFillColor = pale;
      fieldFocusHighlight = bubbleBorderColor = light;
      searchBarTopColor = panelTopColor = pale;
      searchBarBottomColor = panelBottomColor = light;
      panelInnerBorder = white;
      panelOuterBorder = dark;
      scrollLineColor = scrollTrackColor = scrollBarBgColor = pale;
      scrollThumbColor = scrollBarThumbColor = main;
      scrollThumbBorder = scrollBarEdgeColor = scrollBarGripColor = dark;
   }
}
