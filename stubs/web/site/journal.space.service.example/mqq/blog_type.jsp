result=0&num=3&names=Diary,Travel,Work
