package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseView {
	protected AppCanvas display;
	private boolean visible;
	protected Rect bounds;
	private int scale;

	public BaseView( final AppCanvas display2 ) {
		this.visible = false;
		this.scale = 1;
		this.display = display2;
		this.bounds = new Rect( display2.getRect() );
		this.bounds.y = 0;
		this.bounds.x = 0;
	}

	public BaseView() {
		this.visible = false;
		this.scale = 1;
	}

	protected void onShow( final boolean resumed ) {
	}

	protected void onHide() {
	}

	protected void checkBoundsChanged( final boolean b ) {
		final Rect currentBounds = this.display.getRect();
		if( !currentBounds.equals( this.bounds ) ) {
			this.bounds.set( currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height );
			this.setBounds( this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height );
		}
	}

	protected void onKeyPressed( final int n ) {
	}

	protected void onKeyReleased( final int n ) {
	}

	protected abstract void paint( final Graphics p0 );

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

	public void setBounds( final int n, final int n2, final int n3, final int n4 ) {
		this.bounds.set( n, n2, n3, n4 );
		this.onResize();
	}

	public void onResize() {
	}
}
