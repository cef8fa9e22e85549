/*
 * Plain field holders for ad metadata from three ad networks: a GDT model with an app extension, a
 * TT group of three nested variants, and a serializable KS tree that starts from a list of ad info
 * entries. None of the types has methods or constructors of its own, so every value is assigned
 * and read directly through the fields, and any unassigned object field stays null.
 */
package com.torvoro.baselibrary.ad.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holder for per-network ad metadata types. Every nested type but KSDataModel is a non-static inner
 * class, so creating one with new needs an instance of the enclosing class, and each instance keeps
 * a reference to it. KSDataModel is static, so it holds no reference to this non-serializable class.
 */
public class SDKDataModel {

   /**
    * One GDT ad's details: a show-type integer, advertiser corporation, industry and advertiser
    * ids, and the price. The price is kept as a String, so comparing prices as numbers needs a
    * parse first, and that parse has to allow for null or non-numeric text.
    */
   public class GDTDataModel{
        public int inner_adshowtype;

        /**
         * Building an ExtBean takes a GDTDataModel instance (gdt.new ExtBean()), which in turn
         * takes an SDKDataModel instance.
         */
        public ExtBean ext;
        public String corporation_name;
        public int ad_industry_id;
        public int advertiser_id;
        public String price;

        public class ExtBean{
            public String appname;
            public String packagename;
        }
    }

    /**
     * Has no fields of its own and only groups three variants: developer and app names with a
     * target URL, a price pair, and app identity with version and package.
     */
    public class TTDataModel{

        public class  TTGDataModel{
            public String developer_name;
            public String app_name;
            public String target_url;
        }

        public class TTTDataModel{
            /**
             * The price appears twice, as ad_price text and as the integer pricing; nothing here
             * derives one from the other, so each has to be set on its own.
             */
            public String ad_price;
            public int pricing;
        }

        public class TTAHDataModel{
            public String developer_name;
            public String app_name;
            public String app_version;
            public String package_name;

            public class PermissionsBean{
                public String permission_desc;
                public String permission_name;
            }
        }
    }

    /**
     * No serialVersionUID is declared in this type or in any type nested inside it. The JVM
     * therefore computes one from each class's structure, and adding, removing or retyping a field
     * makes earlier serialized bytes fail to read back with InvalidClassException.
     */
    public static class KSDataModel implements Serializable{
        /**
         * Null until assigned. For Java serialization to succeed, the list object itself and every
         * element in it have to be serializable.
         */
        public List<AdInfoBean> adInfo;

        /**
         * An inner class, so it is built as ks.new AdInfoBean(). Serializing one also writes its
         * hidden reference to the enclosing KSDataModel, and through that the whole adInfo list.
         */
        public class AdInfoBean implements Serializable{
            public AdBaseInfoBean adBaseInfo;

            /**
             * Carries the app and advertiser identity. The numeric ids are int, while names and
             * package are text.
             */
            public class AdBaseInfoBean implements Serializable{
                /**
                 * The fields are private and there are no accessors. Java still lets the enclosing
                 * classes read them directly, and reflection-based code can reach them as well.
                 */
                public class AppImageSizeBean implements Serializable{
                    private int height;
                    private int width;
                }
                public int appId;
                public int industryFirstLevelId;
                public String appPackageName;
                public String corporationName;
                public String appName;
                public String productName;
            }

            public class AdTrackInfoBean implements Serializable{
                private int type;
                private List<String> url;
            }

            public class DownloadSafeInfoBean implements Serializable{
                private String appPrivacyUrl;
                private String autoDownloadUrl;
                private boolean downloadPauseEnable;
                private String permissionInfo;
                private boolean webPageTipbarSwitch;
                private String webPageTipbarText;
                private int windowPopType;
                private String windowPopUrl;
            }

            public class AdPreloadInfoBean implements Serializable{
                private String preloadId;
                private String preloadTips;
                private int preloadType;
                private int validityPeriod;
            }

            public class AdConversionInfoBean implements Serializable{
                private String appDownloadUrl;
                /**
                 * Declared as Object, which is not Serializable itself. Storing a value that
                 * doesn't implement Serializable here makes serialization throw
                 * NotSerializableException, and the same holds for every other Object field in
                 * this tree.
                 */
                private Object callbackUrl;
                private String deeplinkUrl;
                private String h5Url;
                private int h5Type;
                private String marketUrl;
                private String playableUrl;
                private PlayableStyleInfoBean playableStyleInfo;

                public class PlayableStyleInfoBean implements Serializable{
                    private int playableOrientation;
                }
            }

            public class AdMaterialInfoBean implements Serializable{
                /**
                 * Each element is an inner MaterialFeatureBean, so elements are built as
                 * material.new MaterialFeatureBean().
                 */
                private List<MaterialFeatureBean> materialFeature;
                private int materialType;
                private boolean videoVoice;

                public class MaterialFeatureBean implements Serializable{


                    private int commentCount;
                    private String coverUrl;
                    private int featureType;
                    private String firstFrame;
                    private int likeCount;
                    private MaterialSizeBean materialSize;
                    private String materialUrl;
                    /**
                     * photoId is a long, while the other counters and sizes are int.
                     */
                    private long photoId;
                    private int ruleId;
                    private int source;
                    /**
                     * The duration is stored twice, as videoDuration and videoDurationMs, and
                     * nothing here keeps the two in step.
                     */
                    private int videoDuration;
                    private int videoDurationMs;
                    private int videoHeight;
                    private int videoWidth;

                    public class MaterialSizeBean implements Serializable{
                        private int height;
                        private int width;
                    }
                }
            }

            /**
             * Style settings with two typed parts: the detail part (top toolbar plus web card) and
             * the end part (end toolbar plus web card), each carrying an integer type.
             */
            public class AdStyleInfoBean implements Serializable{
                private Object bannerAdInfo;
                private Object feedAdInfo;
                private PlayDetailInfoBean playDetailInfo;
                private PlayEndInfoBean playEndInfo;

                public class PlayEndInfoBean implements Serializable{
                    private int type;
                    private int showLandingPage;
                    private int showLandingPage3;
                    private EndTopToolBarInfoBean endTopToolBarInfo;
                    private AdWebCardInfoBean adWebCardInfo;


                    public class EndTopToolBarInfoBean implements Serializable{
                        private String callButtonDescription;
                        private String rewardIconUrl;
                    }

                    public class AdWebCardInfoBean implements Serializable{
                        private int cardDelayTime;
                        private int cardShowTime;
                        private String cardData;
                        private String cardUrl;
                        private int typeLandscape;
                        private int typePortrait;
                    }
                }

                public class PlayDetailInfoBean implements Serializable{
                    private DetailTopToolBarInfoBean detailTopToolBarInfo;
                    private DetailWebCardInfoBean detailWebCardInfo;
                    private int type;

                    public class DetailWebCardInfoBean implements Serializable{
                        private String cardData;
                        private String cardUrl;
                        private int maxTimeOut;
                        private int typeLandscape;
                        private int typePortrait;
                    }

                    public class DetailTopToolBarInfoBean implements Serializable{
                        private String callButtonDescription;
                        private int callButtonShowTime;
                        private String rewardCallDescription;
                        private String rewardIconUrl;
                    }
                }
            }

            /**
             * Second style variant. Its detail part uses the X types, which add a
             * DetailCommonInfoBean and drop the integer type, and its end part is an untyped
             * Object instead of PlayEndInfoBean.
             */
            public class AdStyleInfo2Bean implements Serializable{
                private Object bannerAdInfo;
                private Object feedAdInfo;
                private PlayDetailInfoBeanX playDetailInfo;
                private Object playEndInfo;

                public class PlayDetailInfoBeanX implements Serializable{
                    private DetailCommonInfoBean detailCommonInfo;
                    private DetailTopToolBarInfoBeanX detailTopToolBarInfo;
                    private DetailWebCardInfoBeanX detailWebCardInfo;

                    public class DetailWebCardInfoBeanX implements Serializable{

                        private int maxTimeOut;
                        private int style;
                    }

                    public class DetailCommonInfoBean implements Serializable{
                        private int middleEndcardShowTime;
                        private int rewardFullClickSwitch;
                    }

                    public class DetailTopToolBarInfoBeanX implements Serializable{
                        private String callButtonDescription;
                        private int callButtonShowTime;
                        private int maxTimeOut;
                        private int style;
                    }
                }
            }


            /**
             * Advertiser profile: userId is a long, while accountId is an int.
             */
            public class AdvertiserInfoBean implements Serializable{
                private int accountId;
                private String adAuthorText;
                private String authorIconGuide;
                private String portraitUrl;
                private String rawUserName;
                private String userGender;
                private long userId;
                private String userName;
            }

        }
    }
}
