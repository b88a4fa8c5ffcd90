/*
 * Parsed reply of one recognition request, split into a book-recognition part and a fingertip
 * part. Each part carries its own status code and message. The book data nests the matched page
 * with its audio, the book with its resource repositories, similar book ids, timing, and a
 * category prediction. The fingertip part holds a state and a predicted point. Only PageBean has
 * setters, for page id, type and book id; every other field is read-only once filled.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import com.dravaren.basesdk.service.base.book.FramesBean;

import java.util.List;

/**
 * 识别结果: brs is the book recognition part (code 0 = ok), fds the fingertip part (code 200 = ok).
 */
public class RecognizeEntity {
    /**
     * Object fields default to null, so a reply that lacks one of the two parts leaves that part
     * null.
     */
    private BrsBean brs;
    private FdsBean fds;

    public BrsBean getBrs() {
        return brs;
    }

    public FdsBean getFds() {
        return fds;
    }

    public static class BrsBean {
        /**
         * Kept separate from the fds code, so each part reports its own outcome.
         */
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private PageBean page;
            private BookBean book;
            /**
             * Holds only the ids of similar books, with no other details.
             */
            private List<SimilarBooksBean> similarBooks;
            /**
             * A separate id from book.bookId and page.bookId; nothing in this class ties them
             * together.
             */
            private int baseBookId;
            /**
             * Kept as an unparsed string.
             */
            private String locationData;
            /**
             * Raw string that matches the server's algContext described by the AlgContext class in
             * the alg package; it is not parsed here.
             */
            private String algContext;
            private PerformanceBean performance;
            /**
             * A boolean success flag plus a category string. A reply without the flag reads as
             * false.
             */
            private PredictBean predict;

            public PageBean getPage() {
                return page;
            }

            public BookBean getBook() {
                return book;
            }

            public List<SimilarBooksBean> getSimilarBooks() {
                return similarBooks;
            }

            public int getBaseBookId() {
                return baseBookId;
            }

            public String getLocationData() {
                return locationData;
            }

            public String getAlgContext() {
                return algContext;
            }

            public PerformanceBean getPerformance() {
                return performance;
            }

            public PredictBean getPredict() {
                return predict;
            }

            /**
             * The page id, type and book id can be rewritten by callers after parsing; the other
             * page fields are read-only.
             */
            public static class PageBean {
                private int pageId;
                private int type;
                private int bookId;
                /**
                 * Pagination is text, kept separate from the numeric physicalIndex.
                 */
                private String pagination;
                private int physicalIndex;
                private String videoText;
                private String extraData;
                private AudiosBean audios;

                public int getPageId() {
                    return pageId;
                }

                public void setPageId(int pageId) {
                    this.pageId = pageId;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getBookId() {
                    return bookId;
                }

                public void setBookId(int bookId) {
                    this.bookId = bookId;
                }

                public String getPagination() {
                    return pagination;
                }

                public int getPhysicalIndex() {
                    return physicalIndex;
                }

                public String getVideoText() {
                    return videoText;
                }

                public String getExtraData() {
                    return extraData;
                }

                public AudiosBean getAudios() {
                    return audios;
                }

                /**
                 * Empty subclass of FramesBean.AudiosBean. A page's audio therefore has the same
                 * bgMusic, effectSound and voice lists as a hot zone's, and can be passed wherever
                 * that type is expected.
                 */
                public static class AudiosBean extends FramesBean.AudiosBean {
                }
            }

            public static class BookBean {
                private String securityId;
                private int bookId;
                private int resourceType;
                private String bookName;
                private String author;
                private String description;
                private String thumbnailCoverImage;
                private List<BookResourceLibraryInfoEntity> repos;
                /**
                 * currentRepo is a field of its own, not an index into repos.
                 */
                private BookResourceLibraryInfoEntity currentRepo;

                public String getSecurityId() {
                    return securityId;
                }

                public int getBookId() {
                    return bookId;
                }

                /**
                 * 1 = the book has no finger reading.
                 */
                public int getResourceType() {
                    return resourceType;
                }

                public String getBookName() {
                    return bookName;
                }

                public String getAuthor() {
                    return author;
                }

                public String getDescription() {
                    return description;
                }

                public String getThumbnailCoverImage() {
                    return thumbnailCoverImage;
                }

                public List<BookResourceLibraryInfoEntity> getRepos() {
                    return repos;
                }

                public BookResourceLibraryInfoEntity getCurrentRepo() {
                    return currentRepo;
                }
            }

            public static class SimilarBooksBean {
                private int bookId;

                public int getBookId() {
                    return bookId;
                }
            }

            public static class PerformanceBean {
                /**
                 * A long value whose unit this class does not set.
                 */
                private long recognitionTotal;

                public long getRecognitionTotal() {
                    return recognitionTotal;
                }
            }

            public static class PredictBean {
                private boolean success;
                private String category;

                public boolean isSuccess() {
                    return success;
                }

                public String getCategory() {
                    return category;
                }
            }
        }
    }

    public static class FdsBean {
        /**
         * Per the class comment, success here is 200, unlike brs where it is 0.
         */
        private int code;
        private String msg;
        private int state;
        /**
         * Holds the fingertip point, while state tells how many fingers were seen.
         */
        private PredictionBean prediction;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * 1 = one fingertip, 2 = several fingers.
         */
        public int getState() {
            return state;
        }

        public PredictionBean getPrediction() {
            return prediction;
        }

        /**
         * The point's x and y are floats, the same type as the lastX and lastY that recognizeImage
         * takes.
         */
        public static class PredictionBean {
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }
}
