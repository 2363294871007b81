/*
 * A menu control that builds one of several child layouts from a numeric type code and a flag word
 * passed to setParam: a text label, a framed button with a touch mode and optional left/right or
 * sub buttons, a thin line, or an empty touch container. setParam adds optional equipped, arrow,
 * status and cursor icons. setParam calls initialize first, which releases the children built
 * earlier, so one instance can be set up again many times. The colour picked during setup gives
 * both the text colour and the sprite cell indices, and setGray/setGrayEx repaint all of them,
 * including CUIViewBase children added through addChildSub. Icon images come from a static table
 * that SetImage must fill before any icon is created.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

//===========================================================
//	コントロール一式
//===========================================================
class CCtrlView extends CUIViewBase
{
	public static final int IMG_NONE	= -1;
	public static final int IMG_EQUIP	= 0;	//装備中アイコン
	public static final int IMG_ARROW	= 1;	//矢印
	public static final int IMG_STATUS	= 2;	//ステータスアイコン
	public static final int IMG_CURSOR	= 3;	//カーソル
	public static final int IMG_MAX		= 4;

	/**
	 * Covers bits 0x10000, 0x20000, 0x40000 and 0x80000; any one of them makes setParam create a
	 * status icon.
	 */
	private static final int STATUS_FLAG_MASK = 0x000F0000;

	private SLView mpBaseView = null;

	private CUIView mpUIView = null;
	private SLRectView mpLineView = null;
	private CTextView mpTextView = null;

	private SLImageView mpEquipView = null;
	private SLImageView mpArrowView = null;
	private SLView mpSubStatusView = null;
	private SLImageView mpStatusView = null;
	private SLImageView mpCursorView = null;
	private CUIImageButton mpButton = null;

	private int mType = 0;
	private int mId = -1;

	private int mColor;
	private int mColorIdx;
	private int mIconIdx;
	private float mFontSize;

	private boolean mGrayChange = true;

	/**
	 * Shared by every instance and read by the create methods, so each slot must be set before a
	 * flag asks for that icon.
	 */
	private static SLImage[] gpImage = new SLImage[IMG_MAX];

	static public void SetImage(int idx,SLImage pImage)
	{
		gpImage[idx] =	pImage;
	}

	//CCtrlView
	public CCtrlView()
	{
		// Must exist before initialize runs, because initialize clears its children first.
		mpBaseView = new SLView();
		addChild(mpBaseView);
		initialize();
	}
	public void initialize()
	{
		// Also drops views added through addChildSub, such as the button, which is why mpButton is
		// only nulled below.
		mpBaseView.removeChildAll();
		if( mpUIView != null ) { SLFunc.ObjRelease(mpUIView); mpUIView = null; }
		if( mpLineView != null ) { SLFunc.ObjRelease(mpLineView); mpLineView = null; }
		if( mpTextView != null ) { SLFunc.ObjRelease(mpTextView); mpTextView = null; }
		if( mpEquipView != null ) { SLFunc.ObjRelease(mpEquipView); mpEquipView = null; }
		if( mpArrowView != null ) { SLFunc.ObjRelease(mpArrowView); mpArrowView = null; }
		if( mpStatusView != null ) { SLFunc.ObjRelease(mpStatusView); mpStatusView = null; }
		if( mpCursorView != null ) { SLFunc.ObjRelease(mpCursorView); mpCursorView = null; }
		setTouchAction(false);
		setTouchActionChild(false);

		// At this point no child view exists, so this only records mFontSize, which the create
		// methods read later.
		setFontSize(11.0f);
		mId = -1;
		mpButton = null;
		mGrayChange = true;
	}
	public void addChildSub(SLView pView)
	{
		mpBaseView.addChild(pView);
	}

	public void setId(int id) { mId = id; };
	@Override
	public int getId(){ return mId; };

	@Override
	public void setFontSize(float sz)
	{
		mFontSize = sz;
		if( mpTextView != null ) { mpTextView.setFontSize(sz); }
		if( mpUIView != null ) { mpUIView.setFontSize(sz); }
	};

	public void setParam(int type,float x,float y,float w,float h,String pName,int flag)
	{
		float arrowOfsX;
		float arrowOfsY;
		int equipOfsType = OFS_POS_TYPE_LEFT;

		mType = type;
		initialize();
		arrowOfsX = 0.0f;
		// By default the icons sit at half height, which centres them vertically on the control.
		arrowOfsY = h/2;
		int touchType = CUIView.TOUCH_TYPE_NORMAL;
		switch(type)
		{
		// Text label. Flag bit 1 gives centre/up placement, bit 2 gives right/right-up, and
		// otherwise left/left-up; bit 8 picks the vertically centred variant of each.
		case 1:
			createTextView();
			CTextView pText = mpTextView;
			pText.setText(pName);
			arrowOfsX = -10;
			setPos(x,y);
			pText.setCharOfs(( flag & 0x1000000) != 0);
			if( (flag & 1) != 0 )
			{
				if( (flag & 8) != 0 )
				{
					pText.setOffsetType(OFS_POS_TYPE_CENTER);
				}
				else
				{
					pText.setOffsetType(OFS_POS_TYPE_UP);
				}
			}
			else
			if( (flag & 2) != 0 )
			{
				if( (flag & 8) != 0 )
				{
					pText.setOffsetType(OFS_POS_TYPE_RIGHT);
				}
				else
				{
					pText.setOffsetType(OFS_POS_TYPE_RU);
				}
			}
			else
			{
				if( (flag & 8) != 0 )
				{
					pText.setOffsetType(OFS_POS_TYPE_LEFT);
				}
				else
				{
					pText.setOffsetType(OFS_POS_TYPE_LU);
				}
				pText.setTextOffsetType(OFS_POS_TYPE_LU);
			}
			pText.calcCheck();
			// Height is replaced by the measured text height, so the icon offsets below follow the
			// text and not the passed h.
			h = pText.getSize().y;
			arrowOfsY = h/2;
			break;
		// Button types: 12 and 13 use a plain frame. Type 8 is double touch, type 2 keeps normal
		// touch, and the rest are single touch.
		case 2:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
			createCUIView();
			CUIView pView = mpUIView;
			if( type == 12 || type == 13 )
			{
				pView.setFrameType(CFrameView.TYPE_FRAME);
			}
			else
			{
				pView.setFrameType(CFrameView.TYPE_BUTTON_1);
			}
			pView.setSize(w,h);
			pView.setText(pName);
			if(type == 7)
			{
				touchType = CUIView.TOUCH_TYPE_SINGLE;
			}
			else
			if(type == 8)
			{
				touchType = CUIView.TOUCH_TYPE_DOUBLE;
			}
			else
			if(type == 9)
			{
				touchType = CUIView.TOUCH_TYPE_SINGLE;
				pView.createLRButton(CUIView.BUTTON_TYPE_PAGE);
			}
			else
			if(type == 10)
			{
				touchType = CUIView.TOUCH_TYPE_SINGLE;
				pView.createLRButton(CUIView.BUTTON_TYPE_COUNT1);
				// Child touch is enabled so the created left/right buttons can receive touches
				// themselves.
				setTouchActionChild(true);
			}
			else
			if(type == 12)
			{
				touchType = CUIView.TOUCH_TYPE_SINGLE;
				pView.createLRButton(CUIView.BUTTON_TYPE_COUNT2);
				setTouchActionChild(true);
			}
			else
			if(type == 13)
			{
				touchType = CUIView.TOUCH_TYPE_SINGLE;
				pView.setLight(false);
				pView.createSubButton(0);
			}
			pView.setTouchType(touchType);
			arrowOfsX = 2;
			arrowOfsY = 2;
			equipOfsType = OFS_POS_TYPE_LU;
			setPos(x,y);
			// Flag 0x1000 selects base frame index 2 in place of 0.
			if( (flag & 0x1000) != 0 )
			{
				pView.setBaseFrameIdx(2);
			}
			else
			{
				pView.setBaseFrameIdx(0);
			}
			setTouchAction(true);
			break;
		// Line inset 2 on each side. For example, w=100 at x=10 gives a 96-wide, 2-high line
		// starting at x=12.
		case 3:
		case 15:
			createLineView();
			SLVec2 size = new SLVec2(w,h);
			SLRectView pLine = mpLineView;
			pLine.setSize(size.x-4,2);
			pLine.setColor(SLColor.RGB(255,255,255));
			setPos(x+2,y);
			break;
		case 4:
			createLineView();
			SLRectView pLine2 = mpLineView;
			pLine2.setSize(42, 1);
			pLine2.setColor(SLColor.RGB(255,255,255));
			setPos(x,y);
			break;
		// No view of its own; it only lets children added through addChildSub take touches.
		case 5:
			setTouchActionChild(true);
			setPos(x,y);
			break;
		case 14:
			createCUIView();
			CUIView pCUIView = mpUIView;
			pCUIView.setSize(w,h);
			pCUIView.setText("");
			setPos(x,y);
			break;
		default:
			break;
		}
		// If both size bits are set, 10pt wins here, while setSubText gives 9pt priority.
		if( (flag&0x20000000) != 0 )
		{
			setFontSize(10.0f);
		}
		else
		if( (flag&0x10000000) != 0 )
		{
			 setFontSize(9.0f);
		}
		if( (flag & 8) != 0 )
		{
			 arrowOfsY = 0;
		}
		mColor = CUIView.COLOR_WHITE;		//default white
		mColorIdx = 0;
		mIconIdx = 0;
		// Double-touch buttons stay white and get a cursor instead. Otherwise 0x200 takes
		// precedence over 0x100.
		if( touchType != CUIView.TOUCH_TYPE_DOUBLE )
		{
			if( (flag & 0x200) != 0 )
			{
				mColor = 0xFF7986FF;
				mColorIdx = 3;
			}
			else
			if( (flag & 0x100) != 0 )
			{
				mColor = 0xFFD700FF;
				mColorIdx = 2;
			}
		}
		else
		{
			 createCursorView();
		}
		if( (flag & 0x10) != 0 )
		{
			createEquipView();
			SLImageView tv = mpEquipView;
			tv.setOffsetType(equipOfsType);
			tv.setPos(arrowOfsX,arrowOfsY);
			// The equip cell equals the colour index; setGrayEx uses cell 1 for gray.
			tv.setCutIndex(mColorIdx);
		}
		if( (flag & 0x20) != 0 )
		{
			createArrowView();
			SLImageView tv = mpArrowView;
			if( (flag & 8) != 0 )
			{
				tv.setPos( -mpArrowView.getSize().x,0 );
			}
			else
			{
				tv.setPos( -mpArrowView.getSize().x,h/2 );
			}
			// Two cells per colour, odd one used. Colour index 2 gives cell 5, and gray gives cell
			// 3.
			tv.setCutIndex(mColorIdx*2+1);
		}
		if( (flag & STATUS_FLAG_MASK) != 0 )
		{
			createStatusView();
			SLImageView vv = mpStatusView;
			int iconType;
			// Priority order is 0x10000 for icon 0, then 0x80000 for 3, then 0x40000 for 2; only
			// 0x20000 falls through to 1.
			if( (flag & 0x10000) != 0 )
			{
				iconType = 0;
			}
			else
			if( (flag & 0x80000) != 0 )
			{
				iconType = 3;
			}
			else
			if( (flag & 0x40000) != 0 )
			{
				iconType = 2;
			}
			else
			{
				iconType = 1;
			}
			mIconIdx = iconType;
			// One row of four cells per colour. For example, colour index 3 with icon 2 gives cell
			// 14; setGrayEx computes the same formula, with row 1 for gray.
			mpStatusView.setCutIndex(mIconIdx+mColorIdx*4);
			// Flag 0x100000 centres the icon horizontally at w/2, 14 down.
			if( (flag & 0x100000) != 0 )
			{
				vv.offsetTypeCenter();
				vv.setPos(w/2,14);
			}
			else
			{
				vv.setPos(2,2);
				vv.offsetTypeDefault();
			}
		}
		// mGrayChange was reset to true by initialize, so this call always applies the chosen
		// colours to the new views.
		setGray(false);

		// Detaches each created view and adds it back in this list order, so the child sequence is
		// fixed whatever order they were created in; null entries are skipped.
		SLView list[] = new SLView[] { mpUIView,mpLineView,mpTextView,mpBaseView,mpEquipView,mpArrowView,mpStatusView,mpCursorView };
		for( int i=0;i<list.length;i++ )
		{
			if( list[i] != null )
			{
				list[i].removeFromParent();
				addChild(list[i]);
			}
		}
	}

	/**
	 * Only double-touch buttons show the cursor, at x=6 and half height, and start a 0.6
	 * animation.
	 */
	public void setTouchActive()
	{
		if(mpUIView != null)
		{
			mpUIView.setTouchActive();
			if( mpUIView.getTouchType() == CUIView.TOUCH_TYPE_DOUBLE )
			{
				if(mpCursorView != null)
				{
					SLVec2 size = mpUIView.getSize();
					mpCursorView.setPos(4+2,size.y/2);
					mpCursorView.visible();
				}
				mpUIView.startAnim(0.6f);
			}
		}
	}
	public CUIView getCtrlView()
	{
		return mpUIView;
	}
	public CTextView getTextView()
	{
		return mpTextView;
	}

	// 全てのタッチ状態を解除する
	public void resetTouchStateAll(int id)
	{
		// An id of -1 resets every control. Any other id resets all controls except the one whose
		// id matches, so the touched one stays active.
		if(id == -1 || mId != id)
		{
			if( mpUIView != null )
			{
				mpUIView.resetTouchState(true);
				mpUIView.endAnim();
			}
			if( mpCursorView != null )
			{
				mpCursorView.hide();
			}
			super.resetTouchState();
		}

	}

	/**
	 * Added to this control and not to the base view, so setGrayEx does not pass gray on to it and
	 * initialize does not remove it.
	 */
	public void setStatusView(SLView pView)
	{
		if( mpSubStatusView != null )
		{
			SLFunc.ObjRelease(mpSubStatusView);
			mpSubStatusView = null;
		}
		mpSubStatusView = pView;
		addChild(pView);
	}

	@Override
	public void setGray(boolean gray)
	{
		// After setInactive turns this off, the gray state is frozen.
		if( mGrayChange )
		{
			setGrayEx(gray);
		}
	}
	public void setGrayEx(boolean gray)
	{
		if( mpUIView != null && mpUIView.isVisible() )
		{
			if( mType == 14 )
			{
				mpUIView.setTextColor(mColor);
			}
			else
			{
				mpUIView.setTextColor(mColor);
			}
			mpUIView.setGray(gray);
			if( mpCursorView != null )
			{
				mpCursorView.setCutIndex(gray? 1:0);
			}
		}
		if( mpLineView != null && mpLineView.isVisible() )
		{
			// Line types 3 and 15 take the control colour; type 4 is white when not gray.
			if( mType == 3 || mType == 15 )
			{
				mpLineView.setColor(gray? CUIView.COLOR_GRAY:mColor);
			}
			else
			{
				mpLineView.setColor(gray? CUIView.COLOR_GRAY:CUIView.COLOR_WHITE);
			}
		}

		if( mpTextView != null && mpTextView.isVisible() )
		{
			mpTextView.setTextColor(gray? CUIView.COLOR_GRAY:mColor);
		}
		if( mpEquipView != null && mpEquipView.isVisible() )
		{
			mpEquipView.setCutIndex(gray? 1:mColorIdx);
		}
		if( mpArrowView != null && mpArrowView.isVisible() )
		{
			mpArrowView.setCutIndex((gray? 1:mColorIdx)*2+1);
		}
		if( mpStatusView != null && mpStatusView.isVisible() )
		{
			mpStatusView.setCutIndex((gray? 1:mColorIdx)*4+mIconIdx);
		}
		// Only CUIViewBase children of the base view receive the gray state.
		SLView list[] = mpBaseView.getChildList();
		for( int i=0;i<list.length;i++ )
		{
			CUIViewBase pBase;
			if( list[i] instanceof CUIViewBase )
			{
				pBase = (CUIViewBase)list[i];
			}
			else
			{
				pBase = null;
			}
			if( pBase != null )
			{
				pBase.setGray(gray);
			}
		}
	}

	//サブテキスト
	public void setSubText(String pText,float ofsX,float ofsY,int typeText,int flag)
	{
		float ofsTextX;

		// An empty string switches the sub text off on whichever text view is visible.
		if( pText.equals("") )
		{
			if( mpUIView != null && mpUIView.isVisible() )
			{
				mpUIView.getTextView().useSubText(false);
			}
			if( mpTextView != null && mpTextView.isVisible() )
			{
				mpTextView.useSubText(false);
			}
		}
		else
		{
			CTextView pTextView = null;
			if( mpUIView != null && mpUIView.isVisible() )
			{
				pTextView = mpUIView.getTextView();
			}
			// If both are visible, the plain text view wins.
			if( mpTextView != null && mpTextView.isVisible() )
			{
				pTextView = mpTextView;
			}
			if( pTextView != null )
			{
				SLTextView pSub = pTextView.getSubText();
				// Here 9pt takes priority over 10pt, the reverse of setParam.
				if( (flag & 0x10000000) != 0 )
				{
					pSub.setFontSize(9.0f);
				}
				else
				if( (flag & 0x20000000) != 0 )
				{
					pSub.setFontSize(10.0f);
				}
				else
				{
					pSub.setFontSize(11.0f);
				}
				pSub.setText(pText);
				pSub.setCharOfs(( flag & 0x1000000) != 0);
				pTextView.useSubText(true);
				if( mpUIView != null && mpUIView.isVisible() )
				{
					// Recalculates both texts so that the sizes read below are current.
					pTextView.calc();
					pSub.calc();
					typeText = OFS_POS_TYPE_RIGHT;
					SLVec2 vt = mpUIView.getSize();
					SLVec2 tpos = pTextView.getPos();
					// Flag 4 moves the main text to width-ofsX. For example, width 100 and ofsX 30
					// puts the text at 70 and turns ofsX into -40.
					if( (flag&4) != 0 )
					{
						ofsTextX = vt.x - ofsX;
						pTextView.setPos(ofsTextX,tpos.y);
						pTextView.setOffsetType(OFS_POS_TYPE_LEFT);
						ofsX -= ofsTextX;
					}
					else
					if( (flag&0x2000000) != 0 )
					{
						ofsX -= vt.x/2;
					}
					else
					{
						// The main text shifts left by half the sub-text width. For example, width
						// 100, sub width 20 and ofsX 0 give text x -10 and ofsX -40.
						SLVec2 sc = pSub.getSize();
						ofsTextX = sc.x/2;
						tpos.x -= ofsTextX;
						pTextView.setPos(tpos);
						ofsX -= vt.x/2-ofsTextX;
					}
				}
				pSub.setOffsetType(typeText);
				pSub.setPos(ofsX,ofsY);
			}
		}
	}
	public void setEquipIconPos(float x)
	{
		if( mpEquipView != null )
		{
			mpEquipView.setPos(x,mpEquipView.getPos().y);
		}
	}
	public void setButton(CUIImageButton pButton)
	{
		if( mpButton != null )
		{
			SLFunc.ObjRelease(mpButton);
			mpButton = null;
		}
		mpButton = pButton;
		addChildSub(mpButton);
	}
	public CUIImageButton getButton()
	{
		return mpButton;
	}
	public void setIconState(int type,float y)
	{
		if( mpStatusView != null )
		{
			mpStatusView.setOffsetType(type);
			mpStatusView.setPos(mpStatusView.getPos().x,y);
		}
	}
	public void setGrayChange(boolean change)
	{
		mGrayChange = change;
	}
	/**
	 * The order matters: it greys first, then disables child touch, then locks gray so later
	 * setGray calls are ignored.
	 */
	public void setInactive()
	{
		setGrayEx(true);
		setTouchActionChild(false);
		setGrayChange(false);
	}

///////////////////////////////////////////////////////////////////////////////////
	private void createCUIView()
	{
		mpUIView = new CUIView();
		mpUIView.setFontSize(mFontSize);
	}

	private void createLineView()
	{
		// The placeholder size and colour are replaced by setParam.
		mpLineView = new SLRectView(0,0,100,100,SLColor.RGB(0,0,0));
	}
	private void createTextView()
	{
		mpTextView = new CTextView();
		mpTextView.setFontSize(mFontSize);
	}
	private void createEquipView()
	{
		mpEquipView = new SLImageView(gpImage[IMG_EQUIP]);	//装備中表示
		mpEquipView.setCutDataIndex(1,4,0);
		mpEquipView.setScale(0.5f);
	}
	private void createArrowView()
	{
		mpArrowView = new SLImageView(gpImage[IMG_ARROW]);
		mpArrowView.setCutDataIndex(2,4,0);
		mpArrowView.setOffsetType(OFS_POS_TYPE_LEFT);
	}
	private void createStatusView()
	{
		mpStatusView = new SLImageView(gpImage[IMG_STATUS]);	//正常異常状態
		mpStatusView.setCutDataIndex(4,4,0);
	}
	private void createCursorView()
	{
		mpCursorView = new SLImageView(gpImage[IMG_CURSOR]);
		mpCursorView.setCutDataIndex(2,1,0);
		mpCursorView.setOffsetType(OFS_POS_TYPE_RIGHT);
		// Stays hidden until setTouchActive shows it; resetTouchStateAll hides it again.
		mpCursorView.hide();
	}
}
