/*
 * Shows the second welcome step: a set of texts that fade and scale in, over an architecture image
 * that can be expanded to fill the screen. Step2Page owns the fullScreen flag and passes it down
 * to ImageItem. ImageItem calls back through onTap to flip that flag, and the page then animates
 * the image's top padding, side margins and aspect ratio toward screen-filling values. ImageItem
 * keeps its own zoom and pan state, which only full-screen gestures can change, and it resets both
 * when tapped out of full screen. The preview renders the page visible in light and dark modes.
 */
package com.meltavex.app_ui_base.ui.welcome

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.widget.CommonPreView
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Composable
fun Step2Page(visible:Boolean){
    val configuration = LocalConfiguration.current
    val width = configuration.screenWidthDp
    // Screens at most 360dp wide count as small, so the margins and text sizes below are
    // multiplied by the small-screen factors; on wider screens the factor is 1.
    val smallScreen = width <=360
    val screenWidth = configuration.screenWidthDp * 1F
    val screenHeight = configuration.screenHeightDp * 1F
    // Width over height of the whole screen, used as the full-screen image ratio; a 360×800dp
    // screen gives 0.45, so a full-width image becomes taller than it is wide.
    val aspectRatio = screenWidth/screenHeight;
    val marginRatio = if (smallScreen) dpSmallScale else 1f
    val textRatio = if (smallScreen) spSmallScale else 1f
    val startMargin = 48*marginRatio
    val titleSize = 40*textRatio
    val contentSize = 30*textRatio
    val tip = 12F
    // Flipped only by ImageItem's onTap callback; it drives the padding, margin and ratio
    // animations below and decides which gestures ImageItem accepts.
    var fullScreen by remember {
        mutableStateOf(false)
    }
    // Fades the whole page; each child also scales from 0 to 1 on the same flag, so hiding the
    // page both fades and shrinks it.
    val pageAlpha = animateFloatAsState(if (visible) 1f else 0f).value
    Box(modifier = Modifier
        .fillMaxSize()
        .alpha(pageAlpha)
    ){
        Text(text = "第2步：",
            modifier = Modifier
                .padding(top = 90.dp, start = startMargin.dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontSize = contentSize.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF5C5C5C))
        Text(text = "搜索NAS设备",
            modifier = Modifier
                .padding(top = 150.dp*marginRatio, start = startMargin.dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontSize = titleSize.sp,
            fontWeight = FontWeight.Bold,
            color = mainColor)

        Text(text = "确保当前手机与闲置手机连接相同WiFi，搜索并连入NAS设备，开始存储信息",
            modifier = Modifier
                .padding(top = 218.dp*marginRatio)
                .fillMaxWidth()
                .padding(horizontal = startMargin.dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontSize = contentSize.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF5C5C5C))

        Text(text = "点击图片放大",
            modifier = Modifier
                .padding(top = 617.dp*marginRatio)
                .align(Alignment.TopCenter)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value)
                .click(),
            fontSize = tip.sp,
            fontWeight = FontWeight.Bold,
            color = mainColor)
        // Top padding that places the image below the texts. Collapsing it and the side margin to
        // 0 lets the image fill the screen. All three values share one 200ms linear tween so they
        // move together.
        val padding = animateDpAsState(if(fullScreen) 0.dp else 408.dp*marginRatio, animationSpec = tween(200,0, LinearEasing)).value
        val margin = animateDpAsState(if(fullScreen) 0.dp else 44.dp*marginRatio, animationSpec = tween(200,0, LinearEasing)).value
        // In normal mode the ratio is 1.5, wider than tall; in full screen it switches to the
        // screen's own ratio so the image box matches the display.
        val ratio = animateFloatAsState(if (fullScreen) aspectRatio else (1.5f), animationSpec = tween(200,0, LinearEasing)).value
        // This modifier reaches the Image inside ImageItem, not its full-size background Box.
        ImageItem(modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = margin, end = margin, top = padding)
                .fillMaxWidth()
                .aspectRatio(ratio)
                .scale(animateFloatAsState(if (visible) 1f else 0f,animationSpec = tween(200,0, LinearEasing)).value),
                fullScreen){
                fullScreen = !fullScreen
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ImageItem(
    modifier: Modifier = Modifier,
    isFullScreen:Boolean=false,
    onTap:()->Unit= {}
){
    // Fills the surrounding Box with mainColor in full-screen mode and fades it to transparent
    // otherwise.
    val backgroundColor = animateColorAsState(if (isFullScreen) mainColor else Color.Transparent).value
    var scale by remember {
        mutableStateOf(1f)
    }
    var offset by remember {
        mutableStateOf(Offset.Zero)
    }
    val minScale = 0.5f
    val maxScale = 2f

    // Pinch zoom multiplies the current scale and clamps it, so at 1.8 a zoomChange of 1.5 gives
    // 2.7, which is stored as 2. Rotation is ignored.
    val state = rememberTransformableState { zoomChange, panChange, rotationChange ->
        scale = (scale * zoomChange).coerceIn(minScale, maxScale)
        offset += panChange
    }
    val scope = rememberCoroutineScope()
    var modifiers = Modifier
        .background(backgroundColor)
        .fillMaxSize()
    //放大模式下才允许拖动图片
    if (isFullScreen) {
        // The drag, tap and transform handlers are attached only while in full screen. When the
        // flag turns false they drop out of the chain, so the image ignores these gestures and
        // relies on its own click modifier instead.
        modifiers = modifiers.pointerInput(Unit){
            detectDragGestures { change, dragAmount ->
                offset += dragAmount
            }
        }.pointerInput(Unit) {
            // Double tap runs scale and offset back to 1 and zero in two separate coroutines, so
            // both animations run at once with default specs.
            detectTapGestures(
                onDoubleTap = {
                    scope.launch {
                        animate(
                            scale,
                            1f
                        ) { value, _ ->
                            scale = value
                        }
                    }
                    // resets the offset position of image when it's scale changes to the default value 1f
                    scope.launch {
                        animate(
                            Offset.VectorConverter,
                            offset,
                            Offset.Zero,
                        ) { value, _ ->
                            offset = value
                        }
                    }

                }, onTap = {                //运行点击事件
                    onTap.invoke()
                    scope.launch {
                        // onTap has already asked the parent to leave full screen. Both resets
                        // then start together as async jobs with a 100ms tween, and awaiting them
                        // keeps the launched coroutine alive until both finish.
                        val job1 = async {
                            animate(
                                initialValue = scale,
                                targetValue = 1f,
                                animationSpec = tween(
                                    durationMillis = 100,
                                    delayMillis = 0,
                                    easing = LinearEasing
                                )
                            ) { value, _ ->
                                scale = value
                            }
                        }
                        val job2 = async {
                            animate(
                                Offset.VectorConverter,
                                offset,
                                Offset.Zero,
                                animationSpec = tween(
                                    durationMillis = 100,
                                    delayMillis = 0,
                                    easing = LinearEasing
                                )
                            ) { value, _ ->
                                offset = value
                            }
                        }
                        job1.await()
                        job2.await()
                    }
                }
            )
        }.transformable(
            state = state
        )
    }
    Box(modifier = modifiers){
        // Outside full screen, a click on the image calls onTap to enter full-screen mode; in full
        // screen the tap detector above handles taps instead. graphicsLayer applies zoom and pan
        // at draw time without changing the image's laid-out size.
        Image(painter = painterResource(id = R.drawable.pic_architecture),
            contentDescription = null,
            modifier = modifier
                .then(
                    if (!isFullScreen) Modifier.click(
                        onClick =  { onTap.invoke() }
                    ) else Modifier
                )
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    translationX = offset.x,
                    translationY = offset.y
                ),
            contentScale = ContentScale.Fit,
        )
    }
}

@Preview(name = "亮色模式",group = "WelcomePage")
@Preview(name = "暗黑模式",group = "WelcomePage" ,uiMode = UI_MODE_NIGHT_YES)
@Composable
fun PreviewStep2Page(){
    // visible is true, so the page renders fully opaque and unscaled in both previews.
    CommonPreView(true) {
        Step2Page(visible = true)
    }
}
