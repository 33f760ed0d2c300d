// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.FunctionConfig: the most photos a
// multiple pick may return and the photos already chosen.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FunctionConfig {
    private final int maxSize;
    private final List<PhotoInfo> selected;

    private FunctionConfig(Builder b) {
        maxSize = b.maxSize;
        selected = b.selected;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public List<PhotoInfo> getSelectedList() {
        return selected;
    }

    public static class Builder {
        private int maxSize = 9;
        private List<PhotoInfo> selected = new ArrayList<>();

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(Collection<PhotoInfo> selected) {
            this.selected = new ArrayList<>();
            if (selected != null) {
                this.selected.addAll(selected);
            }
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
