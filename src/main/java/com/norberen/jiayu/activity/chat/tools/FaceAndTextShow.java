/*
 * Shows chat text with emoticons. showView HTML-escapes the text and turns each bracketed token
 * that ExpressionPackage maps to a non-empty name into an img tag. Html.fromHtml then resolves
 * each tag's src through getResourceId, a reflective lookup in R.drawable. The image getter reads
 * resources through the static context, so showView must store it before fromHtml runs.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情类
 */
@SuppressWarnings("deprecation")
public class FaceAndTextShow {

	// 上下文
	public static Context context;

	/**
	 * Reads the public static field with this name on R.drawable and returns its int value; any
	 * exception, such as a missing field, yields 0.
	 */
	public static int getResourceId(String name) {
		try {
			Class<?> drawable = R.drawable.class;
			Field field = drawable.getField(name);
			int r_id = Integer.parseInt(field.get(null).toString());
			return r_id;
		} catch (Exception e) {
		}
		return 0;

	}

	/**
	 * 调用这个方法来解析显示表情
	 * 
	 * @param mContext
	 *            上下文
	 * @param textView
	 *            TextView
	 * @param content
	 *            TextView的内容
	 */
	public static void showView(Context mContext, TextView textView,
			String content) {
		context = mContext;
		// Escaping first keeps any markup the user typed as literal text, so only the img tags
		// added below become HTML.
		String strContent = TextUtils.htmlEncode(content);
		/**
		 * 匹配方括号括起来的内容
		 * "." 匹配除换行符 \n 之外的任何单个字符。
		 * "[^]]" 当中的“^”表示否定，就是不是“]”的其余任何字符，但一碰到“]”就说明找到了结束部分 ( ) 标记一个子表达式的开始和结束位置。
		 */
		Pattern pattern = Pattern.compile(".*?(\\[[^]]+\\]).*?");
		// The matcher keeps scanning the escaped string as it was here; the replacements go into
		// new strings assigned to strContent, so they never shift the matcher.
		Matcher matcher = pattern.matcher(strContent);
		String curStr;
		while (matcher.find()) {
			curStr = matcher.group(1);
			Log.i("表curStr", curStr);
			String rep = curStr;

			if (!"".equals(ExpressionPackage.getExpressionSourceName(curStr))) {
				strContent = strContent
						.replaceAll(
								"\\["
										+ rep.substring(1, rep.length() - 1)
										+ "\\]",
								"<img src='"
										+ ExpressionPackage
												.getExpressionSourceName(curStr)
										+ "'/>");
				Log.i("SourceName",
						ExpressionPackage.getExpressionSourceName(curStr));
			}
			Log.i("strContent", strContent);
		}
		Spanned span = Html.fromHtml(strContent, new ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = context.getResources().getDrawable(
						getResourceId(source));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		}, null);

		textView.setText(span);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
