/*
 * Builds one draggable, resizable block overlay from the view_block layout. It has a frame
 * (viewFrame) holding the block image, a remove button centred on the frame's top-left corner and
 * a resize handle centred on its bottom-right corner. The caller adds getView() to a parent and
 * calls startAnim; the slide built by showView ends in initBlock, so the radii, blockX and drag
 * bounds stay zero until that animation has finished. Dragging the frame moves it inside the
 * bounds taken from rootImg and re-lays out both buttons, while dragging the handle resizes the
 * frame and scales the block image uniformly. A touch on the frame while editing is off calls the
 * BlockOnCanEdit listener and turns editing back on.
 */
package com.selrivio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.selrivio.global.Si;

/**
 * 小方块
 */
public class BlockView {
    private LinearLayout rootView;       //整个大框
    private ImageView imgBlock;          //小方块
    private ImageView imgFox;            //删除按钮
    private ImageView imgPoint;          //放大缩小的按钮
    private View viewFrame; //需要控制变化的范围
    /**
     * Image whose position and size, read in initBlock, give the rectangle the frame may be
     * dragged within.
     */
    private ImageView rootImg;
    
    private Context context;
    private RelativeLayout viewParrent;
    private TranslateAnimation animShow;   //动画
    
    //小方块尺寸（实际就是viewFrame的尺寸，pic尺寸，后变大，后变小）
    private int blockX = 0;
    private int pointRadius = 0;           //放大缩小按钮半径
    private int foxRadius = 0;             //删除按钮半径
    private boolean isInited = false;      //是否已经调整好初始状态了
    private boolean canEdit = true;        //是否能编辑，即小方块区域图是否能被拉动
    
    /**
     * Called from rvTouch, without a null check, whenever the frame is touched while canEdit is
     * false.
     */
    private BlockOnCanEdit onCanEdit;      //不可编辑时触发的监听器
    
    private int screenWidth;          //水平边界
    private int screenHeight;         //垂直边界
    /**
     * Drag limits for the frame, all zero until initBlock copies them from rootImg.
     */
    private int boundLeft;
    private int boundRight;
    private int boundTop;
    private int boundBottom;
    /**
     * 构造函数，初始化视图，并创建进场动画
     * @param context
     * @param viewParent
     * @param rootImg
     * @param onCanEdit
     */
    public BlockView(Context context, RelativeLayout viewParent, ImageView rootImg, BlockOnCanEdit onCanEdit) {
        this.context = context;
        this.viewParrent = viewParent;
        this.onCanEdit = onCanEdit;
        this.rootImg = rootImg;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_block, null);
        imgBlock = (ImageView) rootView.findViewById(R.id.imageView1);
        imgFox = (ImageView) rootView.findViewById(R.id.imageView2);
        imgPoint = (ImageView) rootView.findViewById(R.id.imageView3);
        //获取分辨尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The handle is clamped to this height, which is the display height less Si.si().sBar.
        screenHeight = dm.heightPixels - Si.si().sBar;
        
        imgPoint.setOnTouchListener(img3Touch);
        viewFrame = rootView.findViewById(R.id.lv_block);
        viewFrame.setOnTouchListener(rvTouch);
        
        imgFox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromParrent();
            }
        });
        // Only builds animShow; nothing moves until startAnim is called, and its end triggers
        // initBlock.
        showView(Si.si().sHeight - Si.si().sBar, 0, rootView);
    }
    /**
     * 设置不可编辑后触发的监听器
     * @param onCanEdit
     */
    public void setOnCanEditListener(BlockOnCanEdit onCanEdit) {
        this.onCanEdit = onCanEdit;
    }
    /**
     * 移除编辑状态
     */
    public void removeEditView() {
        // Changes only the button backgrounds; canEdit and the buttons' visibility stay as they
        // were.
        imgFox.setBackgroundResource(R.drawable.trans_4646);
        imgPoint.setBackgroundResource(R.drawable.trans_4646);
    }
    /**
     * 设置是否可以编辑
     * @param canEdit
     */
    public void setEdit(boolean canEdit) {
        // INVISIBLE rather than GONE, so the hidden buttons keep their layout space and the frame
        // does not shift.
        if(canEdit) {
            this.canEdit = canEdit;
            imgFox.setVisibility(View.VISIBLE);
            imgPoint.setVisibility(View.VISIBLE);
        } else {
            this.canEdit = canEdit;
            imgFox.setVisibility(View.INVISIBLE);
            imgPoint.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 从父布局中移除当前整个框
     */
    public void removeFromParrent() {
        // The constructor never adds rootView to viewParrent, so this only has an effect once the
        // caller has added getView().
        viewParrent.removeView(getView());
    }
    /**
     * 执行动画
     */
    public void startAnim() {
        // Requires showView to have run first, as it does in the constructor; otherwise animShow
        // is null.
        rootView.startAnimation(animShow);
    }
    /**
     * 获取整个框
     * @return
     */
    public LinearLayout getView() {
        return rootView;
    }
    /**
     * 小方块拉动，改变大小
     */
    private View.OnTouchListener img3Touch = new View.OnTouchListener() {
        // Raw screen coordinates of the previous event; each move is measured as the change from
        // these.
        int lastX;
        int lastY;
        
        @SuppressLint("NewApi") 
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //当屏幕被点击时
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    
                    // The handle keeps its size and is shifted by the finger's movement since the
                    // last event.
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    // Each clamp pins one edge and rebuilds the opposite one from the view size;
                    // the right and bottom clamps run later, so they win on a view wider or taller
                    // than the limits.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                    
                    float x = v.getX();
                    int dx1 = pointRadius;
                    float y = v.getY();
                    int dy1 = pointRadius;
                    
                    //改变大小时，先移动imgPoint
                    v.layout(left, top, right, bottom);
                    // Updated only after the handle has moved, so the next move starts from this
                    // event.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    
                    //调整viewFrame右和下的大小，layout右和下为point的
                    viewFrame.layout((int)viewFrame.getX(), (int)viewFrame.getY(), (int)(v.getX()+pointRadius), (int)(v.getY()+pointRadius));
                    //根据当前小方块黑色区域填充尺寸决定小方块大小
                    float scaleX = (imgPoint.getX() + pointRadius - viewFrame.getX()) / blockX;
                    float scaleY = (imgPoint.getY() + pointRadius - viewFrame.getY()) / blockX;
                    //长方形时取较小的那个
                    scaleX = scaleX > scaleY ? scaleY : scaleX;
                    // The smaller ratio (1.25 in the example) is used on both axes, so the block
                    // image keeps its square shape when the frame becomes a rectangle.
                    imgBlock.setScaleX(scaleX);
                    imgBlock.setScaleY(scaleX);
                    break;
            }
            return true;
        }
    };
    /**
     * 拖动小方块的整块区域时
     */
    private View.OnTouchListener rvTouch = new View.OnTouchListener() {
        // Raw coordinates of the previous event; they start at 0 and keep their last values
        // between gestures.
        int lastX;
        int lastY;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The first touch on a locked block does not drag it: the listener runs, the buttons
            // are shown, and the event is consumed.
            if(!canEdit) {
                onCanEdit.allCannotEdit();
                setEdit(true);
                return true;
            }
            // 当屏幕被点击时
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;

                // Left and top are clamped first and right and bottom last, so for a frame larger
                // than the bounds the right and bottom limits win.
                if (left < boundLeft) {
                    left = boundLeft;
                    right = left + v.getWidth();
                }
                if (top < boundTop) {
                    top = boundTop;
                    bottom = top + v.getHeight();
                }
                if (right > boundRight) {
                    right = boundRight;
                    left = right - v.getWidth();
                }
                if (bottom > boundBottom) {
                    bottom = boundBottom;
                    top = bottom - v.getHeight();
                }
                // The move is skipped while either stored coordinate is 0, which is the case
                // before any ACTION_DOWN has been seen.
                if(lastX != 0 && lastY != 0) {
                    v.layout(left, top, right, bottom);
                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                
                // Both buttons follow the frame: the handle is centred on its bottom-right corner
                // and the remove button on its top-left. For example, a frame at (50, 80) sized
                // 200 with pointRadius 20 puts the handle at (230, 260, 270, 300).
                int rx = (int) (viewFrame.getX() + viewFrame.getWidth());
                int ry = (int) (viewFrame.getY() + viewFrame.getHeight());
                imgPoint.layout(rx-pointRadius, ry-pointRadius, rx+pointRadius, ry+pointRadius);
                imgFox.layout((int)(viewFrame.getX()-foxRadius), (int)(viewFrame.getY()-foxRadius), (int)(viewFrame.getX()+foxRadius), (int)(viewFrame.getY()+foxRadius));
                break;
            }
            return true;
        }
    };
    /**
     * 添加框时的动画
     * @param start
     * @param end
     * @param target
     */
    public void showView(float start, float end, final View target) {
        // Moves only vertically, from start to end pixels relative to the view's own position; the
        // constructor slides up from the screen height less the sBar value to 0.
        animShow = new TranslateAnimation(0, 0, start, end);
        // At 10 ms the slide is almost instant; its main effect is to call initBlock once it ends.
        animShow.setDuration(10);
        animShow.setStartOffset(0);
        animShow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation before initBlock reads the views' positions and
                // sizes.
                target.clearAnimation();
                initBlock();
            }
        });
    }
    /**
     * 初始化大小，位置等
     */
    @SuppressLint("NewApi")
    public void initBlock() {
        // Runs only once; later calls do nothing, even if rootImg has moved since.
        if(!isInited) {
            // Each size is cached only while it is still zero, so a width of 0 at this point is
            // read again on a later call only if isInited is still false.
            if(blockX == 0)
            this.blockX = viewFrame.getWidth();
            if(pointRadius == 0)
            this.pointRadius = imgPoint.getWidth() / 2;
            if(foxRadius == 0)
            this.foxRadius = imgFox.getWidth() / 2;
            // The top and bottom limits are both pushed down by block_margin_top, while the left
            // and right limits follow rootImg exactly.
            int marginTop = context.getResources().getDimensionPixelSize(R.dimen.block_margin_top);
            boundLeft = (int) rootImg.getX();
            boundTop = (int) rootImg.getY() + marginTop;
            // Right and bottom use rootImg's full width and height, so the frame may cover the
            // whole image but not leave it.
            boundRight = boundLeft + rootImg.getWidth();
            boundBottom = boundTop + rootImg.getHeight();
            //根据viewFrame的位置放置两个按钮
            int rx = (int) (viewFrame.getX() + viewFrame.getWidth());
            int ry = (int) (viewFrame.getY() + viewFrame.getHeight());
            // Places the buttons in the same way as rvTouch does after each drag, so they start on
            // the frame's corners.
            imgPoint.layout(rx-pointRadius, ry-pointRadius, rx+pointRadius, ry+pointRadius);
            imgFox.layout((int)(viewFrame.getX()-foxRadius), (int)(viewFrame.getY()-foxRadius), (int)(viewFrame.getX()+foxRadius), (int)(viewFrame.getY()+foxRadius));
            isInited = true;
        }
    }
}
