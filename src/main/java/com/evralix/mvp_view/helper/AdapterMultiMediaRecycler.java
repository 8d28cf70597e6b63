/*
 * Feeds a grid RecyclerView with photo and video thumbnails grouped under headers labelled with
 * year and month, plus one footer row after the data. Rows map onto one flat list: an item with a
 * null path is a header, any other item is content, and the index equal to the list size is the
 * footer. change2SelectType switches select mode, where taps toggle each item's isSelect instead
 * of reaching onClickListener. The header check box and the item taps keep a section's header flag
 * and item flags in step, and both report changes through onSelectChangeLis. Thumbnails load
 * asynchronously and are applied only if the view's TagBean still names the requested position.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.List;

public class AdapterMultiMediaRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Shared with the caller; adapter positions index it directly, and one footer row follows its
   * last element.
   */
  public List<MultiMediaItemBean> data;
  public ViewHolderFooter viewHolderFooter;
  ViewHolderHead holderHead;
  private int numOfRow = 4;
  private Context context;
  private View.OnClickListener onClickListener;
  /**
   * When true, taps toggle selection instead of reaching onClickListener.
   */
  private boolean isSelectType;
  public boolean isCloudMedia;
  private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
  private View.OnClickListener onSelectChangeLis;
  private GridLayoutManager gridLayoutManager;
  View.OnClickListener mHeaderCheckBoxOnClickListener;
  private View.OnClickListener mGridItemClickListener;

  public void setOnSelectChangeLis(View.OnClickListener onSelectChangeLis) {
    this.onSelectChangeLis = onSelectChangeLis;
  }

  public AdapterMultiMediaRecycler(Context context, List<MultiMediaItemBean> data,
      GridLayoutManager gridLayoutManager, int numOfRow, boolean isCloudMedia) {
    this.numOfRow = numOfRow;
    this.gridLayoutManager = gridLayoutManager;
    this.context = context;
    this.data = data;
    this.isCloudMedia = isCloudMedia;
    // Applies the check box state to the header and to each following item whose lastModified is
    // not older than the header's, stopping at the first older one. It therefore relies on a
    // section's items following their header with timestamps at or after it. Each changed item is
    // reported to onSelectChangeLis through a throwaway View tagged with that item.
    mHeaderCheckBoxOnClickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        int headPosition = (int) view.getTag();
        List<MultiMediaItemBean> data = AdapterMultiMediaRecycler.this.data;
        MultiMediaItemBean itemBean = data.get(headPosition);
        itemBean.isSelect = checkBox.isChecked();
        int lastP = -1;
        View v = new View(context);
        for (int i = headPosition + 1; i < data.size(); i++) {
          MultiMediaItemBean itemBean2 = data.get(i);
          if (itemBean2.lastModified >= itemBean.lastModified) {
            itemBean2.isSelect = checkBox.isChecked();
            lastP = i;
            if (itemBean2 != null && onSelectChangeLis != null) {
              v.setTag(itemBean2);
              onSelectChangeLis.onClick(v);
            }
          } else {
            break;
          }
        }
        // Redraws the header through the last changed row; with the header at 5 and rows 6 to 9
        // changed, that is 5 rows starting at 5.
        if (lastP != -1) {
          notifyItemRangeChanged(headPosition, lastP - headPosition + 1);
        }
      }
    };
    mGridItemClickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!isSelectType) {
          if (onClickListener != null) {
            onClickListener.onClick(view);
          }
        } else {
          // The bean's position field is written in onBindViewHolder, so it matches the row that
          // was bound.
          int position = ((MultiMediaItemBean) view.getTag()).position;
          List<MultiMediaItemBean> data = AdapterMultiMediaRecycler.this.data;
          data.get(position).isSelect = !AdapterMultiMediaRecycler.this.data.get(position).isSelect;
          int hIndex = getHeaderIndex(position);
          if (hIndex != -1) {
            // The header's flag becomes true only when every item in its section is selected, so
            // unticking one item also unticks the header.
            data.get(hIndex).isSelect = isSectionAllChecked(position);
            notifyItemChanged(hIndex);
          }
          notifyItemChanged(position);
          if (onSelectChangeLis != null) {
            onSelectChangeLis.onClick(view);
          }
        }
      }
    };
  }

  public AdapterMultiMediaRecycler(Context context, List<MultiMediaItemBean> data,
      GridLayoutManager gridLayoutManager, boolean isCloudMedia) {
    this(context, data, gridLayoutManager, 4, isCloudMedia);
  }

  /**
   * Scans backward for the nearest header above index, returning -1 when none is found.
   */
  private int getHeaderIndex(int index) {
    for (int i = index - 1; i >= 0; i--) {
      if (getItemViewType(i) == ITEM_TYPE.ITEM_HEAD.ordinal()) return i;
    }
    return -1;
  }

  /**
   * Checks the section around index, going backward to the header and forward to the next header
   * or the list end. It fails on the first unselected item; the headers themselves are not
   * checked.
   */
  private boolean isSectionAllChecked(int index) {
    int head = ITEM_TYPE.ITEM_HEAD.ordinal();
    for (int i = index - 1; i >= 0 && getItemViewType(i) != head; i--) {
      if (!data.get(i).isSelect) return false;
    }
    for (int i = index; i < data.size() && getItemViewType(i) != head; i++) {
      if (!data.get(i).isSelect) return false;
    }
    return true;
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  /**
   * Switching either way clears every flag, headers included, and redraws all rows.
   */
  public void change2SelectType(boolean isSelectType) {
    this.isSelectType = isSelectType;
    for (int i = 0; i < data.size(); i++) {
      data.get(i).isSelect = false;
    }
    notifyDataSetChanged();
  }

  /**
   * View types are these ordinals: 0 header, 1 content, 2 footer.
   */
  public enum ITEM_TYPE {
    ITEM_HEAD, ITEM_CONTENT, ITEM_FOOT
  }

  /**
   * holderHead and viewHolderFooter keep only the most recently created holder of their kind. A
   * numOfRow of 7 selects the landscape layouts.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == ITEM_TYPE.ITEM_HEAD.ordinal()) {
      View headView;
      if (numOfRow == 7) {
        headView = LayoutInflater.from(context).inflate(R.layout.item_multimedia_head_land, null);
      } else {
        headView = LayoutInflater.from(context).inflate(R.layout.item_multimedia_head, null);
      }
      holderHead = new ViewHolderHead(headView);
      return holderHead;
    } else if (viewType == ITEM_TYPE.ITEM_CONTENT.ordinal()) {
      View contentView;
      if (numOfRow == 7) {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_land_multimedia_content, null);
      } else {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_multimedia_content, null);
      }

      // Cells are sized as window width over numOfRow, so a window width of 1080 with 4 columns
      // gives 270.
      ViewUtils.setViewHeight(contentView.findViewById(R.id.fl_item_multiMedia_content),
          ViewUtils.getWindowWidth(context) / numOfRow);
      return new ViewHolderContent(contentView);
    } else {
      View footerView = LayoutInflater.from(context).inflate(R.layout.footer_view, parent, false);
      viewHolderFooter = new ViewHolderFooter(footerView);
      return viewHolderFooter;
    }
  }

  /**
   * Requests a 100 by 100 thumbnail and shows default_photo_video while it loads, leaving it in
   * place on failure or cancel. The bitmap is applied only if the view's TagBean still holds the
   * requested position, since a recycled view may have been bound to another row meanwhile.
   */
  private void loadImg(final ImageView imageView, String path, final int position) {
    ImageSize imageSize = new ImageSize(100, 100);
    DisplayImageOptions options = GduApplication.getSingleApp().getImageOption();
    ImageLoader.getInstance().loadImage(path, imageSize, options, new ImageLoadingListener() {
      @Override public void onLoadingStarted(String s, View view) {
        imageView.setImageResource(R.drawable.default_photo_video);
      }

      @Override public void onLoadingFailed(String s, View view, FailReason failReason) {
      }

      @Override public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        TagBean tagBean = ((TagBean) imageView.getTag());
        if (tagBean != null) {
          if (tagBean.position == position) {
            imageView.setImageBitmap(bitmap);
          }
        }
      }

      @Override public void onLoadingCancelled(String s, View view) {

      }
    });
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolderHead) {
      ViewHolderHead viewHolderHead = (ViewHolderHead) holder;
      // The tag carries the header's position for mHeaderCheckBoxOnClickListener.
      viewHolderHead.checkBox.setTag(position);
      viewHolderHead.checkBox.setOnClickListener(mHeaderCheckBoxOnClickListener);
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      // Calendar.MONTH counts from 0, hence the +1 for the label.
      calendar.setTimeInMillis(data.get(position).lastModified);
      String str = context.getResources()
          .getString(R.string.Date_Format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
      viewHolderHead.textView.setText(str);
      if (!isSelectType) {
        // INVISIBLE keeps the check box's space, so the header layout does not shift when select
        // mode changes.
        viewHolderHead.checkBox.setVisibility(View.INVISIBLE);
      } else {
        viewHolderHead.checkBox.setVisibility(View.VISIBLE);
      }

      if (data.get(position).isSelect) {
        viewHolderHead.checkBox.setChecked(true);
      } else {
        viewHolderHead.checkBox.setChecked(false);
      }
    } else if (holder instanceof ViewHolderContent) {

      ViewHolderContent viewHolderContent = (ViewHolderContent) holder;
      ImageView imageView = viewHolderContent.imageView;
      String path;
      // type 1 is a photo, anything else a video
      if (data.get(position).type == MultiMediaItemBean.IMAGE) {
        if (data.get(position).coverPath.startsWith("http")) {
          path = data.get(position).coverPath;
        } else {
          path = "file://" + data.get(position).coverPath;
        }
        TagBean tagBean = (TagBean) imageView.getTag();
        // Rebinding a row with the same path keeps the current image instead of loading it again.
        // The fresh TagBean then marks the row for loadImg's position check.
        if (tagBean == null || !tagBean.path.toString().equals(path)) {
          loadImg(imageView, path, position);
        }
        viewHolderContent.imageView.setTag(new TagBean(position, path));
        viewHolderContent.iconVideo.setVisibility(View.GONE);
        viewHolderContent.tvDuration.setVisibility(View.GONE);
        if (viewHolderContent.tv_size!=null) {
          viewHolderContent.tv_size.setText(data.get(position).size);
        }
      } else {
        // Cloud videos use their cover path; local ones use the thumbnail file name derived from
        // the video name.
        if (isCloudMedia) {
          path = data.get(position).coverPath;
        } else {
          path = "file://" + RonStringUtils.createVideoThumbnailName(data.get(position).name);
        }
        TagBean tagBean = (TagBean) imageView.getTag();
        if (tagBean == null || !tagBean.path.toString().equals(path)) {
          loadImg(imageView, path, position);
        }
        imageView.setTag(new TagBean(position, path));

        viewHolderContent.imageView.setTag(new TagBean(position, path));
        viewHolderContent.tvDuration
            .setText(RonStringUtils.duration2Str(data.get(position).duration / 1000));
        // Duration is divided by 1000 before formatting and is shown only for local videos.
        viewHolderContent.tvDuration.setVisibility(isCloudMedia ? View.GONE : View.VISIBLE);
        viewHolderContent.iconVideo.setVisibility(View.VISIBLE);
        if (viewHolderContent.tv_size!=null) {
          viewHolderContent.tv_size.setText(data.get(position).size);
        }
      }
      // Selected items show the overlay view and the check mark.
      if (!data.get(position).isSelect) {
        viewHolderContent.view.setVisibility(View.GONE);
        viewHolderContent.check.setVisibility(View.GONE);
      }else {
        viewHolderContent.view.setVisibility(View.VISIBLE);
        viewHolderContent.check.setVisibility(View.VISIBLE);
      }
      // The downloaded icon shows for a local item with HadDownSource, or for any item with
      // showHadDowned.
      if ((data.get(position).HadDownSource && !isCloudMedia) || data.get(position).showHadDowned) {
        viewHolderContent.iconDowned.setVisibility(View.VISIBLE);
      } else {
        viewHolderContent.iconDowned.setVisibility(View.GONE);
      }
      if (mGridItemClickListener != null) {
        // Stores the position in the bean and tags the cell with it, which mGridItemClickListener
        // reads back.
        data.get(position).position = position;
        holder.itemView.setTag(data.get(position));
        holder.itemView.setOnClickListener(mGridItemClickListener);
      }
    } else if (holder instanceof ViewHolderFooter) {
      if (isCloudMedia) {
        // getItemCount minus the footer is data.size(). At 28 or more cloud items the footer text
        // is shown; below that its visibility is left unchanged.
        int totalCount = getItemCount() - 1;
        if (totalCount >= 28) {
          ViewHolderFooter viewHolder = (ViewHolderFooter) holder;
          viewHolder.tv_footer.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override public int getItemViewType(int position) {
    // The slot after the data is the footer; any item with a null path is a header, and everything
    // else is content.
    if (position == data.size()) {
      return ITEM_TYPE.ITEM_FOOT.ordinal();
    } else {
      if (data.get(position).path == null) {
        return ITEM_TYPE.ITEM_HEAD.ordinal();
      }
      return ITEM_TYPE.ITEM_CONTENT.ordinal();
    }
  }

  @Override public int getItemCount() {
    return data.size() + 1;
  }

  public interface OnSelectTypeChangeListener {
    void onTypeChange(int current_player_index, boolean isSelect);
  }

  public class ViewHolderHead extends RecyclerView.ViewHolder {
    TextView textView;
    CheckBox checkBox;

    public ViewHolderHead(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.tv_multiMedia_date);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_multiMedia_date);
    }
  }

  public class ViewHolderContent extends RecyclerView.ViewHolder {
    View view;
    View check;
    TextView tvDuration;
    ImageView imageView;
    ImageView iconVideo;
    ImageView iconDowned;
    TextView tv_size;

    public ViewHolderContent(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.iv_item_multiMedia_content);
      view = itemView.findViewById(R.id.v_item_multiMedia_content);
      check = itemView.findViewById(R.id.iv_item_multiMedia_content_check);
      iconVideo = (ImageView) itemView.findViewById(R.id.iv_icon_video);
      tvDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);
      iconDowned = (ImageView) itemView.findViewById(R.id.iv_item_multiMedia_HadDown);
      // tv_size is optional: onBindViewHolder sets it only when this lookup found a view.
      tv_size = (TextView) itemView.findViewById(R.id.tv_firmware_progress);
    }
  }

  public class ViewHolderFooter extends RecyclerView.ViewHolder {
    private final TextView tv_footer;
    private final TextView tv_footer_all;

    public ViewHolderFooter(View view) {
      super(view);
      tv_footer = (TextView) view.findViewById(R.id.tv_footer);
      tv_footer_all = (TextView) view.findViewById(R.id.tv_footer_all);
    }

    public void changeState(boolean select) {
      if (select) {
        tv_footer.setVisibility(View.VISIBLE);
      } else {
        tv_footer.setVisibility(View.GONE);
      }
    }

    /**
     * Shows the footer text with the load_all string in place of its layout text.
     */
    public void showAll() {
      tv_footer.setVisibility(View.VISIBLE);
      tv_footer.setText(AdapterMultiMediaRecycler.this.context.getString(R.string.load_all));
    }
  }

  /**
   * Set as the ImageView tag: path lets a rebind skip reloading, and position lets loadImg reject
   * stale results.
   */
  public static class TagBean {
    public String path;
    public int position;

    public TagBean(int position, String path) {
      this.path = path;
      this.position = position;
    }
  }
}
