/*
 * Keeps the user's favourites and product counts, with -1 meaning not yet loaded. The add methods
 * change a count only after a setter has loaded it, and clamp the result at 0.
 */
package com.evralix.util;

public class UserInfoUtils {
	//收藏 我的产品数据（-1 表示尚未获取）
	private int collectNum=-1,myProductNum=-1;


    public void addNum2Collect(int x){
        // Deltas before the first load are dropped, so a later set is not thrown off by them.
        if (this.collectNum==-1){
            return;
        }
        this.collectNum=collectNum+x;
        // Clamps at zero, e.g. 2 plus -5 gives 0.
        if (this.collectNum<0){
            this.collectNum=0;
        }

    }

	public void addNum2Product(int x){
	    if (this.myProductNum==-1){
	        return;
        }
	    this.myProductNum=myProductNum+x;
	    if (this.myProductNum<0){
	       this.myProductNum=0;
        }

	}

	public int getCollectNum() {
		return collectNum;
	}
	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}
	public int getMyProductNum() {
		return myProductNum;
	}
	public void setMyProductNum(int myProductNum) {
		this.myProductNum = myProductNum;
	}
	
	
	
	
	
}
