/*
 * Holds the dialog's look as an immutable value made by its Builder. The Builder starts from a
 * default title, a title size and an HTML body, and callers may override each one. Setters ignore
 * empty strings and numbers of 0 or less, so an unset or invalid value keeps the default rather
 * than clearing it.
 */
package com.mob.commons.dialog;

import android.text.TextUtils;

public class DialogConfig {

	/**
	 * AuthDialog applies this only when it is above 0.
	 */
	private int titleSize;
	private String title;
	private String content;
	private int dialogBackground;
	private int acceptBackground;
	private int rejectBackground;

	private DialogConfig(Builder builder) {
		this.titleSize = builder.titleSize;
		this.title = builder.title;
		this.content = builder.content;
		this.dialogBackground = builder.dialogBackground;
		this.acceptBackground = builder.acceptBackground;
		this.rejectBackground = builder.rejectBackground;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getDialogBackground() {
		return dialogBackground;
	}

	public int getAcceptBackground() {
		return acceptBackground;
	}

	public int getRejectBackground() {
		return rejectBackground;
	}

	public static class Builder {
		private int titleSize;
		private String title;
		private String content;
		private int dialogBackground;
		private int acceptBackground;
		private int rejectBackground;

		public Builder() {
			// The backgrounds start at -1 and only positive values can replace them, so -1 stays
			// as the unset mark. The title size is then set to 18 through the same checked setter.
			titleSize = -1;
			dialogBackground = -1;
			acceptBackground = -1;
			rejectBackground = -1;
			setTitleSize(18);
			setTitle("服务授权");
			// The default body is HTML with an anchor; AuthDialog renders it with Html.fromHtml
			// and makes its links clickable.
			setContent("为了给您提供Acmeservice相关产品服务，请您详细查看我们的隐私政策，详见<a href=\"http://www.acme.example/about/policy\">http://www.acme.example/about/policy</a>。如您同意我们的隐私政策，请点击“接受”，如您不同意我们的隐私政策，请点击“拒绝”。");
		}

		/**
		 * Example: setTitleSize(0) or setTitleSize(-5) leaves 18 in place, while setTitleSize(20)
		 * stores 20.
		 */
		public Builder setTitleSize(int titleSize) {
			if (titleSize > 0) {
				this.titleSize = titleSize;
			}
			return this;
		}

		public Builder setTitle(String title) {
			if (!TextUtils.isEmpty(title)) {
				this.title = title;
			}
			return this;
		}

		/**
		 * Copies the builder's current fields, so later builder calls don't change a config that
		 * was already built.
		 */
		public DialogConfig build() {
			return new DialogConfig(this);
		}

		public Builder setDialogBackground(int dialogBackground) {
			if (dialogBackground > 0) {
				this.dialogBackground = dialogBackground;
			}
			return this;
		}

		public Builder setContent(String content) {
			if (!TextUtils.isEmpty(content)) {
				this.content = content;
			}
			return this;
		}

		public Builder setAcceptBackground(int acceptBackground) {
			if (acceptBackground > 0) {
				this.acceptBackground = acceptBackground;
			}
			return this;
		}

		public Builder setRejectBackground(int rejectBackground) {
			if (rejectBackground > 0) {
				this.rejectBackground = rejectBackground;
			}
			return this;
		}
	}
}
