/*
 * Base class for views drawn on an AppCanvas; it holds the display, a bounds rect at origin 0,0
 * with the display's size, a visibility flag and a scale fixed at 1. Before each paint,
 * beforePaint compares bounds with the display rect. On a change it goes through setBounds, so
 * subclasses react in onResize. The key, show and hide hooks are empty defaults for subclasses to
 * override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseView {
	protected AppCanvas display;
	private boolean visible;
	protected Rect bounds;
	private int scale;

	public BaseView( final AppCanvas display ) {
		this.visible = false;
		this.scale = 1;
		this.display = display;
		this.bounds = new Rect( display.getRect() );
		this.bounds.y = 0;
		this.bounds.x = 0;
	}

	/**
	 * Leaves display and bounds null, so beforePaint, setBounds and requestRedraw need them set
	 * before use.
	 */
	public BaseView() {
		this.visible = false;
		this.scale = 1;
	}

	protected void onShow( final boolean resumed ) {
	}

	protected void onHide() {
	}

	// before each paint (fresh: the first since the view was made current); takes a new size of the display
	protected void beforePaint( final boolean fresh ) {
		final Rect currentBounds = this.display.getRect();
		if( !currentBounds.equals( this.bounds ) ) {
			this.bounds.set( currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height );
			this.setBounds( this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height );
		}
	}

	protected void onKeyPressed( final int keyCode ) {
	}

	protected void onKeyReleased( final int keyCode ) {
	}

	protected abstract void paint( final Graphics g );

	public boolean isVisible() {
		return this.visible;
	}

	public final void setVisible( final boolean visible ) {
		this.visible = visible;
	}

	public final int getScale() {
		return this.scale;
	}

	public final Rect getBounds() {
		return this.bounds;
	}

	public final void requestRedraw() {
		this.display.repaint();
	}

	public void setBounds( final int x, final int y, final int width, final int height ) {
		this.bounds.set( x, y, width, height );
		this.onResize();
	}

	public void onResize() {
	}
}
